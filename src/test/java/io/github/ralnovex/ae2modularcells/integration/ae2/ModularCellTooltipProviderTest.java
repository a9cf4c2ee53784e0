/*
 * Checks the lines AE2's in-world tooltip gives for energy cell modules: a lone module reports not
 * formed, and a module in a 3×3×3 cube reports formed with its size.
 */
package io.github.ralnovex.ae2modularcells.integration.ae2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.integration.modules.igtooltip.TooltipProviders;

import io.github.ralnovex.ae2modularcells.TestGame;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class ModularCellTooltipProviderTest {
    @Test
    void tooltipTellsWhetherTheStructureIsFormedAndItsSize() {
        TestGame game = TestGame.get();
        BlockPos lone = new BlockPos(10, 64, 0);
        game.place("basic_energy_cell_module", lone);
        game.cube("basic_energy_cell_module", new BlockPos(0, 64, 0), 3);
        // Two ticks let the cube form before the tooltips are read.
        game.tick(2);

        assertEquals(List.of("Structure not formed"), lines(game, lone));
        // (2, 66, 2) is the cube's far corner.
        assertEquals(List.of("Structure formed", "Size: 3 x 3 x 3"), lines(game, new BlockPos(2, 66, 2)));
    }

    private static List<String> lines(TestGame game, BlockPos pos) {
        // Builds the tooltip for this player and block entity and turns each line into plain text.
        return TooltipProviders.tooltip(game.player, game.level.getBlockEntity(pos)).stream()
                .map(Component::getString).toList();
    }
}
