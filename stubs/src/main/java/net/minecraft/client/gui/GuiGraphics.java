// Stand-in for Minecraft's GuiGraphics: draws nothing, records what is drawn (text, fills, blits, items) in screen coordinates.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Positions are recorded after the current {@link #pose()} transform (so text drawn in a screen's
 * panel-relative foreground is recorded at its place on the screen).
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();
    private final List<Blit> blits = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    /** Records the text; returns the x after it, as vanilla does. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        Vector3f at = transform(x, y);
        texts.add(new DrawnText(text, Math.round(at.x), Math.round(at.y), color));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector3f from = transform(Math.min(x1, x2), Math.min(y1, y2));
        Vector3f to = transform(Math.max(x1, x2), Math.max(y1, y2));
        fills.add(new Fill(Math.round(from.x), Math.round(from.y), Math.round(to.x), Math.round(to.y), color));
    }

    /** Records a textured rectangle: {@code width x height} at (x, y) from the source rectangle of the texture. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, int srcX, int srcY, int srcWidth,
            int srcHeight) {
        Vector3f at = transform(x, y);
        blits.add(new Blit(texture, Math.round(at.x), Math.round(at.y), width, height, srcX, srcY, srcWidth, srcHeight));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        Vector3f at = transform(x, y);
        items.add(new DrawnItem(stack.copy(), Math.round(at.x), Math.round(at.y)));
    }

    /** Draws the stack count at the slot's bottom right when it is not 1. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    /** Draws tooltip lines next to the mouse, one per line. */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), mouseX + 12, mouseY - 12 + i * 10, 0xFFFFFFFF, true);
        }
    }

    private Vector3f transform(float x, float y) {
        return pose.last().pose().transformPosition(x, y, 0, new Vector3f());
    }

    // ===== What was drawn =====

    /** The strings drawn, in order. */
    public List<String> drawnText() {
        return texts.stream().map(DrawnText::text).toList();
    }

    public List<Fill> fills() {
        return Collections.unmodifiableList(fills);
    }

    public List<Blit> blits() {
        return Collections.unmodifiableList(blits);
    }

    public record DrawnText(String text, int x, int y, int color) {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record Blit(ResourceLocation texture, int x, int y, int width, int height, int srcX, int srcY,
            int srcWidth, int srcHeight) {
    }

    public record DrawnItem(ItemStack stack, int x, int y) {
    }
}
