// Stand-in for AE2's CubeBuilder: turns axis-aligned boxes into baked quads, one per face it is asked to draw.
//
// Quad format made here (BakedQuad.getVertices()): 4 vertices of VERTEX_INTS = 5 ints each, 20 ints in all.
// Per vertex: Float.floatToRawIntBits of x, y, z (model units 0..16, exactly the addCube arguments), then u, v
// (the sprite's U0..U1 / V0..V1 spread over the face by position). Vertices run counter-clockwise seen from
// outside the face. Tint index is always -1; shade is false for emissive quads, true otherwise.
package appeng.client.render.cablebus;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class CubeBuilder {
    public static final int VERTEX_INTS = 5;

    /** Per face, its four corners as bit masks: bit 0 = max x, bit 1 = max y, bit 2 = max z. */
    private static final EnumMap<Direction, int[]> CORNERS = new EnumMap<>(Direction.class);

    static {
        CORNERS.put(Direction.DOWN, new int[] { 4, 0, 1, 5 });
        CORNERS.put(Direction.UP, new int[] { 2, 6, 7, 3 });
        CORNERS.put(Direction.NORTH, new int[] { 3, 1, 0, 2 });
        CORNERS.put(Direction.SOUTH, new int[] { 6, 4, 5, 7 });
        CORNERS.put(Direction.WEST, new int[] { 2, 0, 4, 6 });
        CORNERS.put(Direction.EAST, new int[] { 7, 5, 1, 3 });
    }

    private final List<BakedQuad> output;
    private final EnumMap<Direction, TextureAtlasSprite> textures = new EnumMap<>(Direction.class);
    private EnumSet<Direction> drawFaces = EnumSet.allOf(Direction.class);
    private boolean emissive;

    public CubeBuilder(List<BakedQuad> output) {
        this.output = output;
    }

    public void setDrawFaces(EnumSet<Direction> faces) {
        this.drawFaces = EnumSet.copyOf(faces);
    }

    /** Same sprite on every face. */
    public void setTexture(TextureAtlasSprite sprite) {
        for (Direction face : Direction.values()) {
            textures.put(face, sprite);
        }
    }

    public void setTexture(Direction face, TextureAtlasSprite sprite) {
        textures.put(face, sprite);
    }

    public void setEmissiveMaterial(boolean emissive) {
        this.emissive = emissive;
    }

    /** Appends one quad per drawn face of the box (x1, y1, z1)-(x2, y2, z2), in Direction order. */
    public void addCube(float x1, float y1, float z1, float x2, float y2, float z2) {
        float[] min = { x1, y1, z1 };
        float[] max = { x2, y2, z2 };
        for (Direction face : drawFaces) {
            TextureAtlasSprite sprite = textures.get(face);
            int[] data = new int[4 * VERTEX_INTS];
            int[] corners = CORNERS.get(face);
            for (int i = 0; i < 4; i++) {
                int c = corners[i];
                float x = (c & 1) != 0 ? max[0] : min[0];
                float y = (c & 2) != 0 ? max[1] : min[1];
                float z = (c & 4) != 0 ? max[2] : min[2];
                // Position on the face as seen from outside, 0..16 left to right and top to bottom.
                float[] uv = switch (face) {
                    case DOWN -> new float[] { x, 16 - z };
                    case UP -> new float[] { x, z };
                    case NORTH -> new float[] { 16 - x, 16 - y };
                    case SOUTH -> new float[] { x, 16 - y };
                    case WEST -> new float[] { z, 16 - y };
                    case EAST -> new float[] { 16 - z, 16 - y };
                };
                int o = i * VERTEX_INTS;
                data[o] = Float.floatToRawIntBits(x);
                data[o + 1] = Float.floatToRawIntBits(y);
                data[o + 2] = Float.floatToRawIntBits(z);
                data[o + 3] = Float.floatToRawIntBits(sprite.getU0() + (sprite.getU1() - sprite.getU0()) * uv[0] / 16);
                data[o + 4] = Float.floatToRawIntBits(sprite.getV0() + (sprite.getV1() - sprite.getV0()) * uv[1] / 16);
            }
            output.add(new BakedQuad(data, -1, face, sprite, !emissive));
        }
    }
}
