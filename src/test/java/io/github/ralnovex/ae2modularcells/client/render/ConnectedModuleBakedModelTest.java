/*
 * Checks the connected baked model of modules and monitors by listing the quads it returns for one
 * face, each reduced by describe to a sprite name, a bounding box and a tint. One test builds a
 * real structure so the block entities supply the model data; the others pass hand-made connection
 * sets through ModelData. Ring corners and strips are built on their own through a CubeBuilder.
 * The light panel and the monitor's front layers are checked as the last quads of a face. A block
 * added through the KubeJS startup registry with the module type checks that a tier without
 * textures of its own draws the basic ones.
 */
package io.github.ralnovex.ae2modularcells.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import appeng.client.render.cablebus.CubeBuilder;

import dev.latvian.mods.kubejs.KubeJS;

import io.github.ralnovex.ae2modularcells.AE2ModularCells;
import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.common.block.EnergyCellModuleBlock;
import io.github.ralnovex.ae2modularcells.common.block.MonitorBlock;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleModelData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.junit.jupiter.api.Test;

class ConnectedModuleBakedModelTest {
    static {
        // An addon tier that ships no textures of its own.
        KubeJS.startupRegistry(Registries.BLOCK,
                event -> event.create("addon:grey_energy_cell_module", "ae2modularcells:module"));
    }

    /**
     * This is an instance field, but TestGame.get boots only once, so every test shares one world
     * and blocks placed by one test stay placed.
     */
    private final TestGame game = TestGame.get();

    @Test
    void formedPartsDrawARingOpenTowardsTheirNeighboursWhereUnformedOnesShowTheirFace() {
        // The monitor replaces the cube block at (1,65,0) on the cube's north side; the lone
        // module is far enough away to join nothing.
        BlockPos corner = new BlockPos(0, 64, 0);
        BlockPos monitor = new BlockPos(1, 65, 0);
        BlockPos lone = new BlockPos(10, 64, 10);
        game.cube("basic_energy_cell_module", corner, 3, monitor);
        game.place("energy_monitor", monitor);
        game.place("basic_energy_cell_module", lone);
        // Two ticks let the structure form and the block entities update their model data before
        // the quads are read.
        game.tick(2);

        // The corner connects up, south and east: only the west-down corner of its north face is capped.
        assertEquals(List.of("ring_corner 0,0,0-3,3,0", "ring_side_hor 3,0,0-16,3,0", "ring_side_ver 0,3,0-3,16,0",
                "energy_cell_light_base 2.99,2.99,0-16,16,0", "basic_energy_cell_light 2.99,2.99,0-16,16,0"),
                quadsInWorld(corner, Direction.NORTH));
        // The monitor faces the placing player (north) and connects on its other five sides.
        assertEquals(List.of("monitor_base 0,0,0-16,16,0", "monitor_light_bright 0,0,0-16,16,0 tint 3",
                "monitor_light_medium 0,0,0-16,16,0 tint 2", "monitor_light_dark 0,0,0-16,16,0 tint 1"),
                quadsInWorld(monitor, Direction.NORTH));
        // The lone module is unformed, so its north face is one full quad of the plain texture.
        assertEquals(List.of("basic_energy_cell 0,0,0-16,16,0"), quadsInWorld(lone, Direction.NORTH));
        BlockState addon = block("addon:grey_energy_cell_module");
        // Unformed and with no connections, the addon block draws the basic texture.
        assertEquals(List.of("basic_energy_cell 0,0,0-16,16,0"), quads(addon, Direction.NORTH));
        // Formed with no connections, the light panel stays inset at 2.99 to 13.01 on both axes.
        assertEquals(List.of("basic_energy_cell_light 2.99,2.99,0-13.01,13.01,0"),
                last(1, quads(addon.setValue(EnergyCellModuleBlock.FORMED, true), Direction.NORTH)));
        // The item model of a module stays a SimpleBakedModel rather than the connected model.
        assertInstanceOf(SimpleBakedModel.class, game.host.bakedModels.get(
                ModelResourceLocation.inventory(AE2ModularCells.makeId("basic_energy_cell_module"))));
    }

    @Test
    void ringStripsAndCornerCapsFollowTheConnections() {
        // With no connections, all four corners and four strips are drawn, each strip spanning 3
        // to 13.
        assertEquals(List.of("ring_corner 13,13,0-16,16,0", "ring_corner 0,13,0-3,16,0", "ring_corner 13,0,0-16,3,0",
                "ring_corner 0,0,0-3,3,0", "ring_side_hor 3,0,0-13,3,0", "ring_side_hor 3,13,0-13,16,0",
                "ring_side_ver 0,3,0-3,13,0", "ring_side_ver 13,3,0-16,13,0"), ring(Direction.NORTH));
        // Connecting east removes the corners at x 13 to 16, stretches the horizontal strips to 16
        // and drops the east vertical strip.
        assertEquals(List.of("ring_corner 0,13,0-3,16,0", "ring_corner 0,0,0-3,3,0", "ring_side_hor 3,0,0-16,3,0",
                "ring_side_hor 3,13,0-16,16,0", "ring_side_ver 0,3,0-3,13,0"), ring(Direction.NORTH, Direction.EAST));
        // On the up face at y 16, connecting north and west leaves only the south-east corner, and
        // the strips run from 0 to 13 on the open sides.
        assertEquals(List.of("ring_corner 13,16,13-16,16,16", "ring_side_hor 0,16,13-13,16,16",
                "ring_side_ver 13,16,0-16,16,13"), ring(Direction.UP, Direction.NORTH, Direction.WEST));
    }

    @Test
    void lightPanelStopsInsideTheRingExceptTowardsConnectedSidesAndLiesOnTheFace() {
        BlockState formed = block("basic_energy_cell_module").setValue(EnergyCellModuleBlock.FORMED, true);
        // Connected up and west, the panel reaches 16 on y and 0 on x, and keeps the 2.99 and
        // 13.01 insets only towards down and east.
        assertEquals(List.of("energy_cell_light_base 0,2.99,0-13.01,16,0",
                "basic_energy_cell_light 0,2.99,0-13.01,16,0"),
                last(2, quads(formed, Direction.NORTH, Direction.UP, Direction.WEST)));
        // On the east face at x 16, with south connected, z runs out to 16 while y keeps both
        // insets.
        assertEquals(List.of("energy_cell_light_base 16,2.99,2.99-16,13.01,16",
                "basic_energy_cell_light 16,2.99,2.99-16,13.01,16"),
                last(2, quads(formed, Direction.EAST, Direction.SOUTH)));
    }

    @Test
    void monitorFrontCarriesTheLightLayersInTintOrderAndOtherFacesTheirBase() {
        BlockState unformed = block("flow_monitor").setValue(MonitorBlock.FACING, Direction.NORTH);
        BlockState formed = unformed.setValue(MonitorBlock.FORMED, true);
        // The formed front lists the base and then the bright, medium and dark layers, with tints
        // 3, 2 and 1, all inset.
        assertEquals(List.of("monitor_base 2.99,2.99,0-13.01,13.01,0",
                "monitor_light_bright 2.99,2.99,0-13.01,13.01,0 tint 3",
                "monitor_light_medium 2.99,2.99,0-13.01,13.01,0 tint 2",
                "monitor_light_dark 2.99,2.99,0-13.01,13.01,0 tint 1"), last(4, quads(formed, Direction.NORTH)));
        // Other faces of a formed monitor end with the inset unit_base quad.
        assertEquals(List.of("unit_base 16,2.99,2.99-16,13.01,13.01"), last(1, quads(formed, Direction.EAST)));
        // Unformed, each face is a single full quad: the monitor texture on the front and the unit
        // texture elsewhere.
        assertEquals(List.of("monitor 0,0,0-16,16,0"), quads(unformed, Direction.NORTH));
        assertEquals(List.of("unit 16,0,0-16,16,16"), quads(unformed, Direction.EAST));
    }

    private static List<String> last(int count, List<String> quads) {
        // Returns a view of the last count quads; a count larger than the list throws.
        return quads.subList(quads.size() - count, quads.size());
    }

    private static EnumSet<Direction> set(Direction... connected) {
        EnumSet<Direction> connections = EnumSet.noneOf(Direction.class);
        connections.addAll(List.of(connected));
        return connections;
    }

    private static List<String> ring(Direction side, Direction... connected) {
        EnumSet<Direction> connections = set(connected);
        List<BakedQuad> quads = new ArrayList<>();
        CubeBuilder builder = new CubeBuilder(quads);
        builder.setDrawFaces(EnumSet.of(side));
        // Only the given face is enabled on the builder, so the quads collected are that face's
        // caps and strips alone.
        ConnectedModuleBakedModel.addCornerCaps(builder, connections, side, sprite("ring_corner"));
        ConnectedModuleBakedModel.addRingStrips(builder, connections, side, sprite("ring_side_hor"),
                sprite("ring_side_ver"));
        return quads.stream().map(ConnectedModuleBakedModelTest::describe).toList();
    }

    private static TextureAtlasSprite sprite(String name) {
        return TextureAtlasSprite.lookup(AE2ModularCells.makeId("block/" + name));
    }

    private static BlockState block(String id) {
        return ((BlockItem) TestGame.item(id)).getBlock().defaultBlockState();
    }

    private List<String> quadsInWorld(BlockPos pos, Direction side) {
        return quads(game.level.getBlockState(pos), side, game.level.getBlockEntity(pos).getModelData());
    }

    private List<String> quads(BlockState state, Direction side, Direction... connected) {
        return quads(state, side,
                ModelData.builder().with(EnergyCellModuleModelData.CONNECTIONS, set(connected)).build());
    }

    /** The quads the installed model of the state's block gives for one face, as "sprite min-max [tint]". */
    private List<String> quads(BlockState state, Direction side, ModelData data) {
        // Looks the model up by the block id and the state's variant string; the cast fails unless
        // the installed model is dynamic.
        var model = (IDynamicBakedModel) game.host.bakedModels.get(new ModelResourceLocation(
                BuiltInRegistries.BLOCK.getKey(state.getBlock()), state.variantString()));
        // A fixed random seed and a null render type keep the quad list the same on every run.
        return model.getQuads(state, side, RandomSource.create(0), data, null).stream()
                .map(ConnectedModuleBakedModelTest::describe).toList();
    }

    private static String describe(BakedQuad quad) {
        // The box starts inverted, with minimums at 16 and maximums at 0, so the first vertex sets
        // both.
        float[] box = {16, 16, 16, 0, 0, 0};
        for (int i = 0; i < 12; i++) {
            // i / 3 picks one of the four vertices and i % 3 picks x, y or z; each vertex takes
            // VERTEX_INTS ints, with its position read from the first three.
            float f = Float.intBitsToFloat(quad.getVertices()[i / 3 * CubeBuilder.VERTEX_INTS + i % 3]);
            box[i % 3] = Math.min(box[i % 3], f);
            box[3 + i % 3] = Math.max(box[3 + i % 3], f);
        }
        // Strips the "block/" prefix so only the sprite name remains.
        String name = quad.getSprite().contents().name().getPath().substring("block/".length());
        // Whole numbers lose their ".0", so 16.0 prints as 16; the tint is appended only when the
        // tint index is not negative.
        return String.format("%s %s,%s,%s-%s,%s,%s", name, box[0], box[1], box[2], box[3], box[4], box[5])
                .replaceAll("\\.0\\b", "") + (quad.getTintIndex() < 0 ? "" : " tint " + quad.getTintIndex());
    }
}
