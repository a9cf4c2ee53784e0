/*
 * Checks how modules and monitors form a 3×3×3 structure. It forms only once every position is
 * filled, and the first module in layout order becomes the core whose StructureStats every member
 * shares. Monitors record the core's position, and breaking any block dissolves the structure into
 * single-block cores. The tests also cover mixed tiers, what broken blocks drop with and without
 * the right tool, and saving block entities into a fresh level. There the core keeps its stats
 * until a rescan on the next ticks confirms or dissolves the structure.
 */
package io.github.ralnovex.ae2modularcells.common.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;

import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.ModularCellTiers;
import io.github.ralnovex.ae2modularcells.common.block.EnergyCellModuleBlock;
import io.github.ralnovex.ae2modularcells.common.block.MonitorBlock;
import io.github.ralnovex.ae2modularcells.common.logic.StructureStats;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class MultiblockStructureTest {
    private final TestGame game = TestGame.get();

    @Test
    void cubeOfModulesWithAMonitorFormsAroundTheFirstModuleAndDissolvesWhenOneBreaks() {
        BlockPos origin = new BlockPos(0, 64, 0);
        BlockPos last = at(origin, 2, 2, 2);
        game.place("energy_monitor", origin);
        // Origin already holds the monitor and last is left out, so one position stays empty.
        game.cube("basic_energy_cell_module", origin, 3, origin, last);
        game.tick(3);
        // With one position empty, even a module next to the monitor is not formed.
        assertFalse(module(at(origin, 1, 0, 0)).isFormed());

        game.place("basic_energy_cell_module", last);
        game.tick(3);
        EnergyCellTier basic = ModularCellTiers.BASIC.get();
        // The monitor holds index 0 of the layout, so the core is the module east of it.
        EnergyCellModuleBlockEntity core = module(at(origin, 1, 0, 0));
        assertTrue(core.isCore());
        // The monitor adds nothing, so each total is 26 times the basic module's own value, with
        // side 3 and only the basic tier bit.
        assertEquals(StructureStats.of(basic, StructureStats.tierBit(basic), 3, 26 * basic.baseCapacity(),
                26 * basic.baseTransferRate(), 26 * basic.maxTransferRate(), 26 * basic.maxInputRate()), core.stats());
        for (BlockPos pos : cube(origin, 3)) {
            // Monitors and modules each have their own FORMED property.
            assertTrue(game.level.getBlockState(pos).getValue(pos.equals(origin) ? MonitorBlock.FORMED : EnergyCellModuleBlock.FORMED), pos.toString());
            if (!pos.equals(origin)) {
                assertEquals(pos.equals(core.getBlockPos()), module(pos).isCore(), pos.toString());
                // The same instance, not an equal copy: members share the core's stats object.
                assertSame(core.stats(), module(pos).stats());
            }
        }
        assertEquals(core.getBlockPos(), monitor(origin).corePos());

        // Breaking the centre block (1, 1, 1) dissolves the whole structure.
        game.player.breakBlock(at(origin, 1, 1, 1));
        game.tick(3);
        for (BlockPos pos : cube(origin, 3)) {
            if (pos.equals(origin)) {
                assertFalse(game.level.getBlockState(pos).getValue(MonitorBlock.FORMED));
                assertNull(monitor(pos).corePos());
            } else if (module(pos) != null) {
                assertFalse(game.level.getBlockState(pos).getValue(EnergyCellModuleBlock.FORMED), pos.toString());
                // Every remaining module becomes its own core, with a structure side of 1.
                assertTrue(module(pos).isCore());
                assertEquals(1, module(pos).stats().side());
            }
        }
    }

    @Test
    void mixedTiersTakeTheHighestTierAndMaskAll() {
        BlockPos origin = new BlockPos(100, 64, 0);
        game.place("superdense_energy_cell_module", at(origin, 1, 1, 1));
        game.place("dense_energy_cell_module", at(origin, 2, 2, 2));
        // The two higher-tier modules are placed first and excluded, so the basic modules fill the
        // rest.
        game.cube("basic_energy_cell_module", origin, 3, at(origin, 1, 1, 1), at(origin, 2, 2, 2));
        game.tick(3);
        EnergyCellTier basic = ModularCellTiers.BASIC.get();
        EnergyCellTier dense = ModularCellTiers.DENSE.get();
        EnergyCellTier superdense = ModularCellTiers.SUPERDENSE.get();
        // The core is at origin because layout index 0 holds a module.
        StructureStats stats = module(origin).stats();
        assertTrue(module(origin).isCore());
        // The tier is the highest one present, and the mask ORs together every tier's bit.
        assertSame(superdense, stats.tier());
        assertEquals(StructureStats.tierBit(basic) | StructureStats.tierBit(dense) | StructureStats.tierBit(superdense), stats.tierMask());
        // Each total adds each module's own value: 25 basic plus one dense and one superdense.
        assertEquals(25 * basic.baseCapacity() + dense.baseCapacity() + superdense.baseCapacity(), stats.totalCapacity());
        assertEquals(25 * basic.maxInputRate() + dense.maxInputRate() + superdense.maxInputRate(), stats.inputCapSum());
    }

    @Test
    void breakingAMonitorDissolvesAndBlocksDropTheirItemsAndComponents() {
        BlockPos origin = new BlockPos(200, 64, 0);
        BlockPos monitorPos = at(origin, 1, 2, 1);
        game.place("flow_monitor", monitorPos);
        game.cube("basic_energy_cell_module", origin, 3, monitorPos);
        game.tick(3);
        // The monitor sits at (1, 2, 1), so the first module in layout order, at origin, is the
        // core.
        assertEquals(origin, monitor(monitorPos).corePos());
        assertTrue(module(at(origin, 2, 2, 2)).isFormed());

        // Cleared so that the drop list below holds only this test's drops.
        game.level.drops().clear();
        game.player.breakBlock(monitorPos);
        game.tick(3);
        for (BlockPos pos : cube(origin, 3)) {
            if (!pos.equals(monitorPos)) {
                assertFalse(game.level.getBlockState(pos).getValue(EnergyCellModuleBlock.FORMED), pos.toString());
                assertFalse(module(pos).isFormed());
            }
        }
        // A module drops its installed components with its item.
        BlockPos other = at(origin, 2, 2, 2);
        // setItemDirect puts the components straight into the modules' inventories.
        module(origin).getInternalInventory().setItemDirect(0, new ItemStack(TestGame.item("ae2:cell_component_1k")));
        module(other).getInternalInventory().setItemDirect(0, new ItemStack(TestGame.item("ae2:cell_component_4k")));
        game.player.breakBlock(origin);
        game.place("blank_energy_unit", monitorPos);
        game.player.breakBlock(monitorPos);
        // Without a pickaxe the monitor drops nothing and the module its components only.
        game.place("energy_monitor", monitorPos);
        game.player.setHoldingCorrectTool(false);
        // The monitor drops nothing without the right tool. The module at other still drops its
        // 4k, last in the list, but not its own item.
        game.player.breakBlock(monitorPos);
        game.player.breakBlock(other);
        game.player.setHoldingCorrectTool(true);
        // Order follows the breaks: the flow monitor, then the origin module and its 1k, then the
        // blank unit, then the 4k.
        assertEquals(List.of(TestGame.item("flow_monitor"), TestGame.item("basic_energy_cell_module"), TestGame.item("ae2:cell_component_1k"),
                        TestGame.item("blank_energy_unit"), TestGame.item("ae2:cell_component_4k")),
                game.level.drops().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void savedStructureLoadsIntoAFreshWorldAndTheCoreRescans() {
        BlockPos origin = new BlockPos(300, 64, 0);
        BlockPos monitorPos = at(origin, 2, 2, 2);
        game.place("energy_monitor", monitorPos);
        game.cube("basic_energy_cell_module", origin, 3, monitorPos);
        game.tick(3);
        ItemStack component = new ItemStack(TestGame.item("ae2:cell_component_4k"));
        // Installed into the first empty slot in layout order: the core's.
        module(at(origin, 1, 1, 1)).installComponent(component);
        // 1,000,000 AE offered at the core; the monitor's percent is read below.
        module(origin).injectAEPower(1_000_000, Actionable.MODULATE);
        // The ticks let the monitor take up the stored amount.
        game.tick(25);
        StructureStats stats = module(origin).stats();
        int percent = monitor(monitorPos).storagePercent();
        assertTrue(percent > 0);

        // LinkedHashMap keeps layout order, so blocks load in the order they were saved.
        Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        Map<BlockPos, CompoundTag> tags = new LinkedHashMap<>();
        for (BlockPos pos : cube(origin, 3)) {
            states.put(pos, game.level.getBlockState(pos));
            tags.put(pos, game.level.getBlockEntity(pos).saveWithoutMetadata(HolderLookup.Provider.EMPTY));
        }
        ServerLevel fresh = new MinecraftServer().overworld();
        // States and saved tags are loaded into a new level with no ticks run yet.
        fresh.loadSavedBlocks(states, tags, HolderLookup.Provider.EMPTY);
        EnergyCellModuleBlockEntity core = (EnergyCellModuleBlockEntity) fresh.getBlockEntity(origin);
        EnergyCellModuleBlockEntity loadedMember = (EnergyCellModuleBlockEntity) fresh.getBlockEntity(at(origin, 1, 1, 1));
        assertTrue(core.isCore());
        assertFalse(loadedMember.isCore());
        // Equal, not the same object: the loaded core holds stats that match the ones saved.
        assertEquals(stats, core.stats());
        assertSame(core.stats(), loadedMember.stats());
        assertSame(component.getItem(), core.componentStack(0).getItem());
        MonitorBlockEntity loadedMonitor = (MonitorBlockEntity) fresh.getBlockEntity(monitorPos);
        assertEquals(origin, loadedMonitor.corePos());
        // The monitor's percent comes straight from its saved data, before any tick.
        assertEquals(percent, loadedMonitor.storagePercent());
        // The ticks let the core rescan, and the full structure is still there.
        tick(fresh);
        assertEquals(stats, core.stats());
        assertTrue(fresh.getBlockState(origin).getValue(EnergyCellModuleBlock.FORMED));
        assertEquals(origin, loadedMonitor.corePos());

        // The core alone in another world rescans and finds no structure around it.
        ServerLevel alone = new MinecraftServer().overworld();
        // Only the core's state and tag are loaded into this level.
        alone.loadSavedBlocks(Map.of(origin, states.get(origin)), Map.of(origin, tags.get(origin)), HolderLookup.Provider.EMPTY);
        // Still formed from its saved data until a tick lets it rescan.
        assertTrue(((EnergyCellModuleBlockEntity) alone.getBlockEntity(origin)).isFormed());
        tick(alone);
        assertFalse(((EnergyCellModuleBlockEntity) alone.getBlockEntity(origin)).isFormed());
        assertFalse(alone.getBlockState(origin).getValue(EnergyCellModuleBlock.FORMED));
    }

    private EnergyCellModuleBlockEntity module(BlockPos pos) {
        // Returns null for a non-module position, such as the monitor or a broken block.
        return game.level.getBlockEntity(pos) instanceof EnergyCellModuleBlockEntity m ? m : null;
    }

    private MonitorBlockEntity monitor(BlockPos pos) {
        return (MonitorBlockEntity) game.level.getBlockEntity(pos);
    }

    private static void tick(ServerLevel level) {
        // Three server ticks, as many as the other tests give the structure to form.
        for (int i = 0; i < 3; i++) {
            level.getServer().tick();
        }
    }

    private static BlockPos at(BlockPos o, int x, int y, int z) {
        return new BlockPos(o.getX() + x, o.getY() + y, o.getZ() + z);
    }

    /**
     * Lists positions in layout order: x changes fastest, then z, then y. For side 3, i = 5 gives
     * (2, 0, 1).
     */
    private static List<BlockPos> cube(BlockPos origin, int side) {
        var out = new ArrayList<BlockPos>();
        for (int i = 0; i < side * side * side; i++) {
            out.add(at(origin, i % side, i / (side * side), i / side % side));
        }
        return out;
    }
}
