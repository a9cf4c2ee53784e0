package io.github.ralnovex.ae2modularcells.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import io.github.ralnovex.ae2modularcells.AE2ModularCells;
import io.github.ralnovex.ae2modularcells.client.gui.NumberDisplayMode;
import io.github.ralnovex.ae2modularcells.common.block.MonitorBlock;
import io.github.ralnovex.ae2modularcells.common.block.entity.MonitorBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.fml.ModList;

import org.joml.Matrix4f;

/**
 * Draws a formed Monitor's readout on its front face.
 */
public class MonitorRenderer implements BlockEntityRenderer<MonitorBlockEntity> {

    /**
     * Distance from the block centre to the text plane, just in front of the
     * face so the text is not hidden by it.
     */
    private static final float FACE_Z = 0.502f;

    /** Vertical step between lines, in font units. */
    private static final float LINE_HEIGHT = 10.0f;

    /** Height of one line of glyphs, in font units. */
    private static final float GLYPH_HEIGHT = 8.0f;

    /** Largest scale from font units to blocks. */
    private static final float TEXT_SCALE = 0.03f;

    /**
     * Opaque white in ARGB.
     */
    private static final int COLOR_PRIMARY = 0xFFFFFFFF;

    /** Number font provided by reliable_recount. */
    private static final ResourceLocation NUMBER_FONT =
            ResourceLocation.fromNamespaceAndPath("reliable_recount", "3x5");

    /** The same number font under the o123456789 namespace. */
    private static final ResourceLocation NUMBER_FONT_UPSTREAM =
            ResourceLocation.fromNamespaceAndPath("o123456789", "3x5");

    /**
     * The number font of whichever font mod is loaded, or null for the
     * default font.
     */
    private static ResourceLocation numberFont() {
        // When both font mods are loaded, reliable_recount wins.
        if (ModList.get().isLoaded("reliable_recount")) {
            return NUMBER_FONT;
        }
        if (ModList.get().isLoaded("o123456789")) {
            return NUMBER_FONT_UPSTREAM;
        }
        return null;
    }

    /** Applied Flux's FE icon. */
    private static final ResourceLocation APPFLUX_FE_SPRITE =
            ResourceLocation.fromNamespaceAndPath("appflux", "energy/fe");

    /** This mod's FE icon, used when Applied Flux is not loaded. */
    private static final ResourceLocation FALLBACK_ICON =
            AE2ModularCells.makeId("block/fe_icon");

    /** The icon's size as a share of the face width. */
    private static final float ICON_FRACTION = 0.25f;

    /**
     * Gap between the text block and the bottom edge of the face when an icon
     * is shown, in model pixels.
     */
    private static final float BOTTOM_INSET_PIXELS = 1.0f;

    public MonitorRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(
            MonitorBlockEntity monitor, float partialTick,
            PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        if (!(monitor.getBlockState().getBlock() instanceof MonitorBlock block)) {
            return;
        }
        // Unformed monitors show no readout.
        if (!monitor.getBlockState().getOptionalValue(MonitorBlock.FORMED).orElse(false)) {
            return;
        }
        Face face = face(block, monitor);
        List<Line> lines = face.lines();
        if (lines.isEmpty()) {
            return;
        }
        Direction facing = monitor.getBlockState().getValue(MonitorBlock.FACING);
        Font font = Minecraft.getInstance().font;

        pose.pushPose();
        // Model space -> face-plane space: +X right, +Y down from the top edge.
        pose.translate(0.5, 0.5, 0.5);
        // Turns the text plane toward the block's facing before stepping FACE_Z out from the
        // centre.
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        pose.translate(0.0, 0.0, FACE_Z);
        float widest = 0.0f;
        for (Line line : lines) {
            widest = Math.max(widest, font.width(line.text()));
        }
        // Wide text shrinks to fit 0.8 of the face. For example, 40 font units gives 0.8 / 40 =
        // 0.02; anything up to about 26 units stays at the 0.03 cap. Using max(1, …) keeps empty
        // text from dividing by zero.
        float textScale = Math.min(TEXT_SCALE, 0.8f / Math.max(1.0f, widest));
        // Negative Y makes font units run downward, matching the glyph layout.
        pose.scale(textScale, -textScale, textScale);
        // Half the block width in font units, for example 0.5 / 0.03 ≈ 16.67.
        float faceHalf = 0.5f / textScale;
        // Example: one line is 8 units tall, and two lines are 10 + 8 = 18.
        float textHeight = (lines.size() - 1) * LINE_HEIGHT + GLYPH_HEIGHT;
        // Text is centred vertically, or moved to the bottom edge when the
        // icon takes the middle of the face.
        float textTop = -textHeight / 2.0f;
        if (face.withIcon()) {
            // One model pixel is 1/16 block. At scale 0.03 that is about 2.08 font units, so one
            // line's top is 16.67 − 2.08 − 8 ≈ 6.58.
            float inset = BOTTOM_INSET_PIXELS / 16.0f / textScale;
            textTop = faceHalf - inset - textHeight;
            // A quarter of the face width, about 8.33 units at scale 0.03. It starts at -iconSize
            // / 2, so it is centred on the face centre.
            float iconSize = 2.0f * faceHalf * ICON_FRACTION;
            drawIcon(pose, buffers, -iconSize / 2.0f, iconSize);
        }
        // Translations add up: each line is drawn at y 0, then the pose steps down one
        // LINE_HEIGHT.
        pose.translate(0.0, textTop, 0.0);
        for (Line line : lines) {
            float x = -font.width(line.text()) / 2.0f;
            font.drawInBatch(line.text(), x, 0.0f, line.color(), false,
                    pose.last().pose(), buffers, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
            pose.translate(0.0, LINE_HEIGHT, 0.0);
        }
        pose.popPose();
    }

    /** One text line and its colour. */
    private record Line(Component text, int color) {}

    /** The lines to draw and whether the icon is shown. */
    private record Face(List<Line> lines, boolean withIcon) {}

    private static Face face(MonitorBlock block, MonitorBlockEntity monitor) {
        ArrayList<Line> lines = new ArrayList<>(1);
        boolean withIcon = false;
        switch (block.kind()) {
            // Energy monitors show no icon, so their text stays vertically centred.
            case ENERGY -> lines.add(new Line(Component.literal(monitor.storagePercent() + "%"), COLOR_PRIMARY));
            case FLOW -> {
                lines.add(new Line(numberText("gui.ae2modularcells.monitor.average", compact(monitor.throughput())), COLOR_PRIMARY));
                withIcon = true;
            }
        }
        return new Face(lines, withIcon);
    }

    /** Translated text with the number font applied, if one is available. */
    private static Component numberText(String translationKey, String value) {
        MutableComponent text = Component.translatable(translationKey, value);
        ResourceLocation font = numberFont();
        // A null font leaves the default font in place.
        return font == null ? text : text.withStyle(Style.EMPTY.withFont(font));
    }

    /**
     * Draws the FE icon as a full-bright quad, centred horizontally, from
     * {@code y} down by {@code size}.
     */
    private static void drawIcon(PoseStack pose, MultiBufferSource buffers, float y, float size) {
        Matrix4f matrix = pose.last().pose();
        float half = size / 2.0f;
        Function<ResourceLocation, TextureAtlasSprite> atlas =
                Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS);
        // Skip the icon if the sprite is missing from the atlas.
        TextureAtlasSprite sprite = atlas.apply(
                ModList.get().isLoaded("appflux") ? APPFLUX_FE_SPRITE : FALLBACK_ICON);
        // The atlas lookup yields the missing-texture sprite rather than null, so the check
        // compares names.
        if (sprite.contents().name().equals(MissingTextureAtlasSprite.getLocation())) {
            return;
        }
        float u0 = sprite.getU0(), u1 = sprite.getU1(), v0 = sprite.getV0(), v1 = sprite.getV1();
        VertexConsumer consumer = buffers.getBuffer(RenderType.text(InventoryMenu.BLOCK_ATLAS));
        // Y grows downward here, so v1 goes on the lower edge (y + size) and the icon appears
        // upright.
        consumer.addVertex(matrix, -half, y + size, 0.0f).setColor(-1).setUv(u0, v1)
                .setLight(LightTexture.FULL_BRIGHT);
        consumer.addVertex(matrix, half, y + size, 0.0f).setColor(-1).setUv(u1, v1)
                .setLight(LightTexture.FULL_BRIGHT);
        consumer.addVertex(matrix, half, y, 0.0f).setColor(-1).setUv(u1, v0)
                .setLight(LightTexture.FULL_BRIGHT);
        consumer.addVertex(matrix, -half, y, 0.0f).setColor(-1).setUv(u0, v0)
                .setLight(LightTexture.FULL_BRIGHT);
    }

    /** Formats a value in the selected number display mode. */
    private static String compact(long value) {
        // The mode is read on every call, so a change shows up on the next frame.
        return NumberDisplayMode.current().format(value);
    }
}
