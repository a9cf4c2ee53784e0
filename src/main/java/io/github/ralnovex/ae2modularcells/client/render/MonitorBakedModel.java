/*
 * Builds a monitor block's quads one face at a time, picking the layout from the block state.
 * getQuads draws only the requested side. Unformed, it textures a full cube and puts the front
 * sprite on the facing side. Formed, it adds the frame's corner caps and ring strips from
 * ConnectedModuleBakedModel, then a cube clipped by innerBounds to the inside of the frame. On the
 * front face it also adds three tinted emissive light layers. Neighbour connections are read from
 * the model data passed to each call.
 */
package io.github.ralnovex.ae2modularcells.client.render;

import appeng.client.render.cablebus.CubeBuilder;

import io.github.ralnovex.ae2modularcells.common.block.MonitorBlock;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Monitor block model. Unformed it is a plain shell with a front texture;
 * formed it draws the connected frame of {@link ConnectedModuleBakedModel}
 * and a glowing front pane.
 */
public class MonitorBakedModel implements IDynamicBakedModel {

    /**
     * Returned for every state by getRenderTypes, so all quads, including the emissive light
     * layers, go to the cutout layer.
     */
    private static final ChunkRenderTypeSet RENDER_TYPES = ChunkRenderTypeSet.of(RenderType.CUTOUT);

    /** Tint indices of the three front-light layers. */
    private static final int TINT_DARK = 1;
    private static final int TINT_MEDIUM = 2;
    private static final int TINT_BRIGHT = 3;

    /**
     * On formed faces other than the front, the inner cube uses this sprite; the ring sprites go
     * to the frame helpers and the three light sprites to drawFrontLight.
     */
    private final TextureAtlasSprite sideBase;
    /**
     * Textures every face of the unformed cube except the front, and is also the particle icon.
     */
    private final TextureAtlasSprite sideUnformed;
    private final TextureAtlasSprite frontUnformed;
    private final TextureAtlasSprite frontFormed;
    private final TextureAtlasSprite ringCorner;
    private final TextureAtlasSprite ringHor;
    private final TextureAtlasSprite ringVer;
    private final TextureAtlasSprite lightDark;
    private final TextureAtlasSprite lightMedium;
    private final TextureAtlasSprite lightBright;

    public MonitorBakedModel(TextureAtlasSprite sideBase, TextureAtlasSprite sideUnformed,
            TextureAtlasSprite frontUnformed, TextureAtlasSprite frontFormed,
            TextureAtlasSprite ringCorner, TextureAtlasSprite ringHor, TextureAtlasSprite ringVer,
            TextureAtlasSprite lightDark, TextureAtlasSprite lightMedium,
            TextureAtlasSprite lightBright) {
        this.sideBase = sideBase;
        this.sideUnformed = sideUnformed;
        this.frontUnformed = frontUnformed;
        this.frontFormed = frontFormed;
        this.ringCorner = ringCorner;
        this.ringHor = ringHor;
        this.ringVer = ringVer;
        this.lightDark = lightDark;
        this.lightMedium = lightMedium;
        this.lightBright = lightBright;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
            RandomSource rand, ModelData extraData, @Nullable RenderType renderType) {
        // Each call draws a single face, so a request with a null side gets nothing, and so does a
        // call without a block state.
        if (side == null || state == null) {
            return List.of();
        }
        ArrayList<BakedQuad> quads = new ArrayList<>(8);
        CubeBuilder builder = new CubeBuilder(quads);
        // Limits every addCube below to the requested face, so one cube call yields only that
        // face's quads; without it, each side request would emit all six faces.
        builder.setDrawFaces(EnumSet.of(side));

        Direction front = state.getValue(MonitorBlock.FACING);
        // A state without the FORMED property renders as unformed.
        boolean formed = state.getOptionalValue(MonitorBlock.FORMED).orElse(false);
        if (formed) {
            EnumSet<Direction> connections = ConnectedModuleBakedModel.getConnections(extraData);
            ConnectedModuleBakedModel.addCornerCaps(builder, connections, side, ringCorner);
            ConnectedModuleBakedModel.addRingStrips(builder, connections, side, ringHor, ringVer);
            // Computed for this side, so the same connections give different bounds on different
            // faces.
            float[] bounds = innerBounds(connections, side);
            if (side == front) {
                builder.setTexture(frontFormed);
                // The inner cube is added after the frame parts in the same list.
                builder.addCube(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
                drawFrontLight(builder, quads, bounds);
            } else {
                builder.setTexture(sideBase);
                builder.addCube(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
            }
        } else {
            builder.setTexture(sideUnformed);
            // Set after the all-face texture so it replaces only the front; swapping the two calls
            // would cover the front with the side sprite.
            builder.setTexture(front, frontUnformed);
            builder.addCube(0, 0, 0, 16, 16, 16);
        }
        return quads;
    }

    /**
     * Cube bounds inside the frame: each edge reaches the block edge toward a
     * connected neighbour and stops at the frame rim otherwise. The axis of the
     * drawn face always spans the full block.
     */
    private static float[] innerBounds(EnumSet<Direction> connections, Direction side) {
        // Example: with only EAST connected and side NORTH, x runs from INNER_MIN to OUTER and y
        // from INNER_MIN to INNER_MAX, while the switch then forces z to span 0 to OUTER.
        float x1 = connections.contains(Direction.WEST) ? 0.0f : ConnectedModuleBakedModel.INNER_MIN;
        float x2 = connections.contains(Direction.EAST) ? ConnectedModuleBakedModel.OUTER : ConnectedModuleBakedModel.INNER_MAX;
        float y1 = connections.contains(Direction.DOWN) ? 0.0f : ConnectedModuleBakedModel.INNER_MIN;
        float y2 = connections.contains(Direction.UP) ? ConnectedModuleBakedModel.OUTER : ConnectedModuleBakedModel.INNER_MAX;
        float z1 = connections.contains(Direction.NORTH) ? 0.0f : ConnectedModuleBakedModel.INNER_MIN;
        float z2 = connections.contains(Direction.SOUTH) ? ConnectedModuleBakedModel.OUTER : ConnectedModuleBakedModel.INNER_MAX;
        switch (side) {
            case UP, DOWN -> {
                y1 = 0.0f;
                y2 = ConnectedModuleBakedModel.OUTER;
            }
            case NORTH, SOUTH -> {
                z1 = 0.0f;
                z2 = ConnectedModuleBakedModel.OUTER;
            }
            case WEST, EAST -> {
                x1 = 0.0f;
                x2 = ConnectedModuleBakedModel.OUTER;
            }
        }
        return new float[] { x1, y1, z1, x2, y2, z2 };
    }

    /**
     * Adds the emissive front light as three stacked layers (bright, medium,
     * dark) over the given bounds.
     */
    private void drawFrontLight(CubeBuilder builder, List<BakedQuad> quads, float[] bounds) {
        // Quads before this index belong to the frame and inner cube and keep their tint.
        int mark = quads.size();
        // Reset to false after the three layers so the builder is not left emissive.
        builder.setEmissiveMaterial(true);
        builder.setTexture(lightBright);
        builder.addCube(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
        builder.setTexture(lightMedium);
        builder.addCube(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
        builder.setTexture(lightDark);
        builder.addCube(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
        builder.setEmissiveMaterial(false);
        // Give the layers their tint indices: bright 3, medium 2, dark 1.
        for (int i = mark; i < quads.size(); i++) {
            BakedQuad quad = quads.get(i);
            // The tint comes from position after mark: with one quad per layer, offsets 0, 1 and 2
            // give 3, 2 and 1, matching the bright, medium, dark order the cubes were added in.
            // The new BakedQuad copies the vertices, direction, sprite and shade flag and takes
            // that index.
            quads.set(i, new BakedQuad(quad.getVertices(), TINT_BRIGHT - (i - mark),
                    quad.getDirection(), quad.getSprite(), quad.isShade()));
        }
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return RENDER_TYPES;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        // The particle sprite is the unformed side texture whether or not the monitor is formed.
        return sideUnformed;
    }

    @Override
    public boolean useAmbientOcclusion() {
        return false;
    }

    @Override
    public boolean isGui3d() {
        return true;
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
    public ItemOverrides getOverrides() {
        return ItemOverrides.EMPTY;
    }
}
