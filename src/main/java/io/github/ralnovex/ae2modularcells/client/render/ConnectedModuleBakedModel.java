package io.github.ralnovex.ae2modularcells.client.render;

import appeng.client.render.cablebus.CubeBuilder;

import io.github.ralnovex.ae2modularcells.AE2ModularCells;
import io.github.ralnovex.ae2modularcells.api.ModularCellsApi;
import io.github.ralnovex.ae2modularcells.api.ModuleBlockSet;
import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.block.EnergyCellModuleBlock;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleModelData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Block model for energy cell modules. Unformed modules show their plain tier face; formed
 * modules draw a 3px ring frame that is left open towards connected sides, plus a light panel
 * with an emissive overlay. The connected sides come from the model data.
 */
public final class ConnectedModuleBakedModel implements IDynamicBakedModel {
    private static final Logger LOG = LoggerFactory.getLogger(ConnectedModuleBakedModel.class);

    /**
     * Every quad, including the emissive overlay, goes into the CUTOUT layer.
     */
    private static final ChunkRenderTypeSet RENDER_TYPES = ChunkRenderTypeSet.of(RenderType.CUTOUT);

    /** Width of the ring frame in pixels. */
    static final float RING = 3f;
    static final float OUTER = 16f;
    /** Light panel bounds on unconnected sides, slightly overlapping the ring. */
    static final float INNER_MIN = 2.99f;
    static final float INNER_MAX = 13.01f;

    private final TextureAtlasSprite face;
    private final TextureAtlasSprite ringCorner;
    private final TextureAtlasSprite ringHor;
    private final TextureAtlasSprite ringVer;
    private final TextureAtlasSprite light;
    private final TextureAtlasSprite lightBase;
    private final TextureAtlasSprite unit;

    private ConnectedModuleBakedModel(TextureAtlasSprite face, TextureAtlasSprite ringCorner,
            TextureAtlasSprite ringHor, TextureAtlasSprite ringVer,
            TextureAtlasSprite light, TextureAtlasSprite lightBase, TextureAtlasSprite unit) {
        this.face = face;
        this.ringCorner = ringCorner;
        this.ringHor = ringHor;
        this.ringVer = ringVer;
        this.light = light;
        this.lightBase = lightBase;
        this.unit = unit;
    }

    /** Replace the block state models of every module block and both monitors with the custom models. */
    public static void install(ModelEvent.ModifyBakingResult event) {
        // Keyed by block id, which is what modelId.id() gives for every state variant of that
        // block.
        Map<ResourceLocation, BakedModel> byBlockId = new HashMap<>();
        for (ModuleBlockSet set : ModularCellsApi.allModuleBlockSets()) {
            EnergyCellTier tier = set.tier();
            // One model per module block set. Only the face and light sprites vary by tier; the
            // ring, light base and unit sprites are shared.
            byBlockId.put(set.id(), new ConnectedModuleBakedModel(
                    tierSprite(event, set.id().getNamespace(), tier.id() + "_energy_cell"),
                    sprite(event, "ring_corner"),
                    sprite(event, "ring_side_hor"),
                    sprite(event, "ring_side_ver"),
                    tierSprite(event, set.id().getNamespace(), tier.id() + "_energy_cell_light"),
                    sprite(event, "energy_cell_light_base"),
                    sprite(event, "unit")));
        }
        // Both monitor blocks share one model instance.
        MonitorBakedModel monitorModel = new MonitorBakedModel(
                sprite(event, "unit_base"),
                sprite(event, "unit"),
                sprite(event, "monitor"),
                sprite(event, "monitor_base"),
                sprite(event, "ring_corner"),
                sprite(event, "ring_side_hor"),
                sprite(event, "ring_side_ver"),
                sprite(event, "monitor_light_dark"),
                sprite(event, "monitor_light_medium"),
                sprite(event, "monitor_light_bright"));
        // These are put after the module sets, so these two ids replace any module set entry with
        // the same id.
        byBlockId.put(AE2ModularCells.makeId("energy_monitor"), monitorModel);
        byBlockId.put(AE2ModularCells.makeId("flow_monitor"), monitorModel);

        // A one-element array, because the lambda below cannot assign a captured local.
        int[] replaced = {0};
        // Item models (variant "inventory") keep their original model; only block state variants are swapped.
        event.getModels().replaceAll((modelId, existing) -> {
            if ("inventory".equals(modelId.variant())) {
                return existing;
            }
            BakedModel custom = byBlockId.get(modelId.id());
            if (custom == null) {
                return existing;
            }
            replaced[0]++;
            return custom;
        });
        if (replaced[0] == 0) {
            LOG.warn("没找到任何模块方块的烘焙模型（预期 {} 个）——连接边框不会生效", byBlockId.size());
        } else {
            LOG.info("连接边框模型已替换 {} 个方块状态变体", replaced[0]);
        }
    }

    /** Fill level of the block state as a fraction of 4 steps; 0 without a state. */
    private static float fillIntensity(@Nullable BlockState state) {
        if (state == null) {
            return 0f;
        }
        return state.getOptionalValue(EnergyCellModuleBlock.FILL).orElse(0) / 4f;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
            RandomSource rand, ModelData extraData, @Nullable RenderType renderType) {
        if (side == null) {
            // All quads of this model are face-bound.
            return List.of();
        }
        EnumSet<Direction> connections = getConnections(extraData);

        ArrayList<BakedQuad> quads = new ArrayList<>(8);
        CubeBuilder builder = new CubeBuilder(quads);
        // Limits every addCube below to the face being queried, so each cube gives at most one
        // quad for this side.
        builder.setDrawFaces(EnumSet.of(side));
        // A null state or one without FORMED renders as unformed.
        boolean formed = state != null
                && state.getOptionalValue(EnergyCellModuleBlock.FORMED).orElse(false);
        if (formed) {
            addCornerCaps(builder, connections, side, this.ringCorner);
            addRingStrips(builder, connections, side, this.ringHor, this.ringVer);
            // The light panel reaches the block edge towards connected sides and stops inside the ring elsewhere.
            float x0 = connections.contains(Direction.WEST) ? 0f : INNER_MIN;
            float x1 = connections.contains(Direction.EAST) ? OUTER : INNER_MAX;
            float y0 = connections.contains(Direction.DOWN) ? 0f : INNER_MIN;
            float y1 = connections.contains(Direction.UP) ? OUTER : INNER_MAX;
            float z0 = connections.contains(Direction.NORTH) ? 0f : INNER_MIN;
            float z1 = connections.contains(Direction.SOUTH) ? OUTER : INNER_MAX;
            // Along the drawn face's own axis the panel spans the full block.
            switch (side) {
                case DOWN, UP -> { y0 = 0f; y1 = OUTER; }
                case NORTH, SOUTH -> { z0 = 0f; z1 = OUTER; }
                case WEST, EAST -> { x0 = 0f; x1 = OUTER; }
            }
            // The base and the emissive overlay share the same bounds. The base is added first,
            // and the overlay lies coplanar over it.
            builder.setTexture(this.lightBase);
            builder.addCube(x0, y0, z0, x1, y1, z1);
            builder.setTexture(this.light);
            builder.setEmissiveMaterial(true);
            builder.addCube(x0, y0, z0, x1, y1, z1);
            builder.setEmissiveMaterial(false);
            return quads;
        }
        // Unformed modules ignore connections and show the full tier face.
        builder.setTexture(this.face);
        builder.addCube(0f, 0f, 0f, OUTER, OUTER, OUTER);
        return quads;
    }

    /** 3px corner cubes on the given face, only at corners whose three adjacent sides are all unconnected. */
    static void addCornerCaps(CubeBuilder builder, EnumSet<Direction> connections, Direction side,
            TextureAtlasSprite ringCorner) {
        builder.setTexture(ringCorner);
        // Walks all 8 block corners. Only the 4 corners touching the drawn face get past the first
        // check.
        for (Direction ys : new Direction[] { Direction.UP, Direction.DOWN }) {
            for (Direction xs : new Direction[] { Direction.EAST, Direction.WEST }) {
                for (Direction zs : new Direction[] { Direction.NORTH, Direction.SOUTH }) {
                    if (side != ys && side != xs && side != zs) {
                        continue;
                    }
                    // Any connected side next to a corner removes its cap, because the ring is
                    // open there.
                    if (connections.contains(ys) || connections.contains(xs) || connections.contains(zs)) {
                        continue;
                    }
                    // Each corner cube spans 0..3 or 13..16 on every axis.
                    float x0 = xs == Direction.WEST ? 0f : 13f;
                    float y0 = ys == Direction.DOWN ? 0f : 13f;
                    float z0 = zs == Direction.NORTH ? 0f : 13f;
                    builder.addCube(x0, y0, z0, x0 + RING, y0 + RING, z0 + RING);
                }
            }
        }
    }

    /**
     * 3px ring strips along each unconnected edge of the given face. A strip is shortened by
     * the corner size at ends whose neighbouring side is also unconnected, where a corner cap
     * takes its place.
     */
    static void addRingStrips(CubeBuilder builder, EnumSet<Direction> connections, Direction side,
            TextureAtlasSprite ringHor, TextureAtlasSprite ringVer) {
        // The four directions perpendicular to the face are its four edges.
        for (Direction dir : Direction.values()) {
            if (dir == side || dir == side.getOpposite()) {
                continue;
            }
            builder.setTexture(isVerticalStrip(side, dir) ? ringVer : ringHor);
            if (connections.contains(dir)) {
                continue;
            }
            float x0 = 0f;
            float y0 = 0f;
            float z0 = 0f;
            float x1 = OUTER;
            float y1 = OUTER;
            float z1 = OUTER;
            // The strip is a 3px slab against edge dir and spans the full block on the other axes.
            // For example, DOWN gives y 0..3.
            switch (dir) {
                case DOWN -> y1 = RING;
                case UP -> y0 = 13f;
                case NORTH -> z1 = RING;
                case SOUTH -> z0 = 13f;
                case WEST -> x1 = RING;
                case EAST -> x0 = 13f;
            }
            // side × dir is the strip's long axis; its two ends point along a and its opposite.
            // For example, on the NORTH face with dir UP, a is EAST. If EAST and WEST are both
            // unconnected, the strip becomes x 3..13, y 13..16.
            Direction a = rotateAround(dir, side);
            for (Direction b : new Direction[] { a, a.getOpposite() }) {
                if (connections.contains(b)) {
                    continue;
                }
                // leave room for the corner cap at this end
                switch (b) {
                    case DOWN -> y0 = RING;
                    case UP -> y1 = 13f;
                    case NORTH -> z0 = RING;
                    case SOUTH -> z1 = 13f;
                    case WEST -> x0 = RING;
                    case EAST -> x1 = 13f;
                }
            }
            builder.addCube(x0, y0, z0, x1, y1, z1);
        }
    }

    /** Whether the strip on edge {@code dir} of face {@code side} uses the vertical ring texture. */
    private static boolean isVerticalStrip(Direction side, Direction dir) {
        // On side faces every horizontal edge direction uses the vertical texture. On top and
        // bottom faces, EAST/WEST edges use the vertical texture and NORTH/SOUTH edges the
        // horizontal one.
        if (side.getAxis() != Direction.Axis.Y && (dir == Direction.NORTH || dir == Direction.EAST
                || dir == Direction.WEST || dir == Direction.SOUTH)) {
            return true;
        }
        return side.getAxis() == Direction.Axis.Y && (dir == Direction.EAST || dir == Direction.WEST);
    }

    /** The direction of the cross product axis × dir, or dir itself if none matches. */
    private static Direction rotateAround(Direction dir, Direction axis) {
        // For two perpendicular unit axes the cross product is the remaining unit axis, so a match
        // is always found. The fallback is only reached when dir is parallel to axis, which
        // addRingStrips never passes.
        int cx = axis.getStepY() * dir.getStepZ() - axis.getStepZ() * dir.getStepY();
        int cy = axis.getStepZ() * dir.getStepX() - axis.getStepX() * dir.getStepZ();
        int cz = axis.getStepX() * dir.getStepY() - axis.getStepY() * dir.getStepX();
        for (Direction candidate : Direction.values()) {
            if (candidate.getStepX() == cx && candidate.getStepY() == cy && candidate.getStepZ() == cz) {
                return candidate;
            }
        }
        return dir;
    }

    /** Connected sides from the model data; empty when absent. */
    static EnumSet<Direction> getConnections(ModelData modelData) {
        // Both a missing key and a null value give an empty set, so everything renders as
        // unconnected.
        if (modelData.has(EnergyCellModuleModelData.CONNECTIONS)) {
            EnumSet<Direction> connections = modelData.get(EnergyCellModuleModelData.CONNECTIONS);
            if (connections != null) {
                return connections;
            }
        }
        return EnumSet.noneOf(Direction.class);
    }

    @Override
    public boolean useAmbientOcclusion() {
        return false;
    }

    @Override
    public boolean isGui3d() {
        return false;
    }

    @Override
    public boolean usesBlockLight() {
        return false;
    }

    @Override
    public boolean isCustomRenderer() {
        return false;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return this.ringCorner;
    }

    @Override
    public ItemOverrides getOverrides() {
        return ItemOverrides.EMPTY;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return RENDER_TYPES;
    }

    private static TextureAtlasSprite sprite(ModelEvent.ModifyBakingResult event, String texture) {
        return sprite(event, AE2ModularCells.MOD_ID, texture);
    }

    private static TextureAtlasSprite sprite(ModelEvent.ModifyBakingResult event, String namespace, String texture) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, "block/" + texture);
        TextureAtlasSprite sprite = event.getTextureGetter()
                .apply(new Material(TextureAtlas.LOCATION_BLOCKS, id));
        // A texture that was not stitched into the block atlas comes back as a different sprite,
        // which the name check detects. That sprite is still returned after the warning.
        if (!id.equals(sprite.contents().name())) {
            LOG.warn("贴图 {} 没进方块图集（拿到的是 {}）——检查 models/block/*.json 的 textures 段有没有声明它",
                    id, sprite.contents().name());
        }
        return sprite;
    }

    /**
     * Per-tier sprite; when the tier's own texture is not in the block atlas, falls back to
     * the bundled basic tier texture.
     */
    private static TextureAtlasSprite tierSprite(ModelEvent.ModifyBakingResult event,
            String namespace, String texture) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, "block/" + texture);
        TextureAtlasSprite sprite = event.getTextureGetter()
                .apply(new Material(TextureAtlas.LOCATION_BLOCKS, id));
        // Same name check as in sprite(). A match means the tier's own texture is in the atlas.
        if (id.equals(sprite.contents().name())) {
            return sprite;
        }
        // The fallback texture keeps the requested role (body vs light).
        String fallback = texture.endsWith("_light") ? "basic_energy_cell_light" : "basic_energy_cell";
        LOG.warn("贴图 {} 没进方块图集（拿到的是 {}）——回退到内置基础档的 {}；要自己的外观就把两张图放进 {} 的 textures/block/ 下",
                id, sprite.contents().name(), fallback, namespace);
        return event.getTextureGetter()
                .apply(new Material(TextureAtlas.LOCATION_BLOCKS,
                        AE2ModularCells.makeId("block/" + fallback)));
    }
}
