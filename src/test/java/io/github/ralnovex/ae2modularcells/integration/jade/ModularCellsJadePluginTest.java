/*
 * Checks that Jade shows no energy or item storage groups for a formed energy cell module, and no
 * energy group for an energy monitor linked into its structure.
 */
package io.github.ralnovex.ae2modularcells.integration.jade;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

import snownee.jade.Jade;

class ModularCellsJadePluginTest {
    @Test
    void formedModulesAndMonitorsShowNoStorageGroups() {
        TestGame game = TestGame.get();
        // The monitor sits in the cube so it links to the core and has an FE capability to hide.
        BlockPos monitorPos = new BlockPos(1, 65, 0);
        // The monitor's position is left out of the cube and filled with the monitor in the next
        // line.
        game.cube("basic_energy_cell_module", new BlockPos(0, 64, 0), 3, monitorPos);
        game.place("energy_monitor", monitorPos);
        game.tick(2);
        // (1, 65, 1) is the centre of the cube.
        var module = (EnergyCellModuleBlockEntity) game.level.getBlockEntity(new BlockPos(1, 65, 1));
        BlockEntity monitor = game.level.getBlockEntity(monitorPos);
        // The structure must be formed so the empty-group checks apply to a formed module.
        assertTrue(module.isFormed());

        assertTrue(Jade.energyGroups(module).isEmpty());
        assertTrue(Jade.itemGroups(module).isEmpty());
        assertTrue(Jade.energyGroups(monitor).isEmpty());
    }
}
