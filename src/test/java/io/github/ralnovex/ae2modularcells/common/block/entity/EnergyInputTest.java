/*
 * Checks how FE enters modules and formed structures. Each has an input budget in AE that refills
 * by its input rate each tick and holds at most twenty ticks' worth, with 2 FE taken per AE. It
 * also checks that the stored amount reads the same on every member, and that the fill-level block
 * state and monitor readouts follow the stored fraction after two agreeing checks. Members forward
 * power calls to the core, only the formed core is public storage, and breaking a module dissolves
 * the structure back into separate modules.
 */
package io.github.ralnovex.ae2modularcells.common.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.common.block.EnergyCellModuleBlock;
import io.github.ralnovex.ae2modularcells.common.block.MonitorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

class EnergyInputTest {
    private static final String BASIC = "basic_energy_cell_module";
    private final TestGame game = TestGame.get();

    @Test
    void generatorChargesAFormedCubeWithinItsInputBudgetAndTheReadoutsFollow() {
        var monitorPos = at(1, 2, 1);
        game.cube(BASIC, at(0, 0, 0), 3, monitorPos);
        game.place("energy_monitor", monitorPos);
        game.tick(2);
        var core = module(at(0, 0, 0));
        // 26 basic modules at 200,000 AE capacity and 500 AE/t input each give 5,200,000 and
        // 13,000.
        assertEquals(5_200_000, core.stats().totalCapacity());
        assertEquals(13_000, core.stats().totalInputRate());

        // 13,000 AE/t for 20 ticks is 260,000 AE, which is 520,000 FE.
        var fe = fe(at(2, 2, 2));
        assertEquals(520_000, fe.receiveEnergy(1_000_000, false));
        // FE can only go in; extraction yields nothing.
        assertEquals(0, fe.extractEnergy(1_000, false));
        // i walks the 3×3×3 cube as x = i % 3, z = i / 3 % 3, y = i / 9, and the monitor position
        // fails the instanceof. Each member reports the whole structure's 260,000 AE.
        for (int i = 0; i < 27; i++) {
            if (game.level.getBlockEntity(at(i % 3, i / 9, i / 3 % 3)) instanceof EnergyCellModuleBlockEntity m) {
                assertEquals(260_000, m.storedEnergy());
            }
        }

        // Each tick refills 13,000 AE: 200 more ticks of offers through the monitor bring 55%.
        var viaMonitor = fe(monitorPos);
        // Each tick refills 13,000 AE, which the next offer takes.
        for (int t = 0; t < 200; t++) {
            game.tick(1);
            viaMonitor.receiveEnergy(1_000_000, false);
        }
        game.tick(60);
        // 260,000 + 200 × 13,000 = 2,860,000 AE, which is 55% of 5,200,000.
        assertEquals(2_860_000, core.storedEnergy());
        // A fraction of 0.55 puts the member at fill level 2, and the monitor shows the same
        // level.
        assertEquals(2, fill(at(2, 2, 2)));
        assertEquals(2, game.level.getBlockState(monitorPos).getValue(MonitorBlock.FILL));
        var monitor = (MonitorBlockEntity) game.level.getBlockEntity(monitorPos);
        assertEquals(55, monitor.storagePercent());
        assertTrue(monitor.inputRate() > 0);
    }

    @Test
    void standaloneBudgetRefillsEachTickUpToTwentyTicksAndSimulateSpendsNothing() {
        var pos = at(10, 0, 0);
        game.place(BASIC, pos);
        game.tick(1);
        // A lone basic module takes 500 AE/t: its bucket holds 10,000 AE, 20,000 FE.
        var fe = fe(pos);
        // Simulating twice returns the full 20,000 FE both times: 500 × 20 = 10,000 AE, and the
        // simulation spends none of it.
        assertEquals(20_000, fe.receiveEnergy(1_000_000, true));
        assertEquals(20_000, fe.receiveEnergy(1_000_000, true));
        assertEquals(20_000, fe.receiveEnergy(1_000_000, false));
        assertEquals(0, fe.receiveEnergy(1_000_000, false));
        game.tick(1);
        // One tick refills 500 AE, which is 1,000 FE.
        assertEquals(1_000, fe.receiveEnergy(1_000_000, false));
        game.tick(100);
        // A hundred ticks still refill only twenty ticks' worth.
        assertEquals(20_000, fe.receiveEnergy(1_000_000, false));
        // 10,000 + 500 + 10,000 = 20,500 AE stored.
        assertEquals(20_500, module(pos).storedEnergy());
    }

    @Test
    void fillLevelNeedsTwoChecksAndHoldsInsideTheDeadZone() {
        var pos = at(20, 0, 0);
        game.place(BASIC, pos);
        game.tick(1);
        var m = module(pos);
        m.setInternalCurrentPower(100_000); // 0.5 of 200,000: level 2
        game.tick(20);
        // One check has seen level 2, but a change needs two checks in a row.
        assertEquals(0, fill(pos));
        game.tick(20);
        assertEquals(2, fill(pos));
        m.setInternalCurrentPower(130_000); // 0.65, within 0.06 of the 2/3 boundary at 0.625
        game.tick(40);
        // 0.65 is inside the dead zone around the boundary, so level 2 holds.
        assertEquals(2, fill(pos));
        m.setInternalCurrentPower(190_000); // level 4 seen once ...
        game.tick(20);
        m.setInternalCurrentPower(140_000); // ... then level 3 restarts the count
        game.tick(20);
        assertEquals(2, fill(pos));
        game.tick(20);
        // Two checks in a row at level 3 change the level.
        assertEquals(3, fill(pos));
    }

    @Test
    void inputRateAverageTakesTheFirstWindowThenMovesAQuarterPerCheck() {
        var pos = at(30, 0, 0);
        game.place(BASIC, pos);
        game.tick(1);
        // 20,000 FE is 10,000 AE, all of it taken in within one tick.
        fe(pos).receiveEnergy(20_000, false);
        game.tick(20);
        // The first window is taken whole: 10,000 AE over 20 ticks is 500.
        assertEquals(500, module(pos).averageInputRate());
        game.tick(20);
        // The second window had no input: 500 + (0 − 500) / 4 = 375.
        assertEquals(375, module(pos).averageInputRate());
    }

    @Test
    void membersForwardToTheCoreAndOnlyTheFormedCoreIsPublic() {
        var last = at(42, 2, 2);
        // The last position is left empty, so the cube does not form until it is placed below.
        game.cube(BASIC, at(40, 0, 0), 3, last);
        game.tick(5);
        // Lone modules offer no public storage; two of them take 10,000 AE each, to carry in.
        var member = module(at(41, 0, 0));
        assertEquals(100, member.injectAEPower(100, Actionable.MODULATE));
        assertEquals(20_000, fe(at(41, 0, 0)).receiveEnergy(20_000, false));
        assertEquals(20_000, fe(at(40, 1, 0)).receiveEnergy(20_000, false));

        game.place(BASIC, last);
        game.tick(3);
        var core = module(at(40, 0, 0));
        assertTrue(core.isAEPublicPowerStorage());
        assertFalse(member.isAEPublicPowerStorage());
        assertEquals(20_000, core.getAECurrentPower());
        assertEquals(2_000, fe(at(41, 0, 0)).receiveEnergy(2_000, false));
        assertEquals(21_000, member.storedEnergy());
        assertEquals(50, member.injectAEPower(50, Actionable.MODULATE));
        // Energy goes in through a member, but only the core gives energy out.
        assertEquals(0, member.extractAEPower(50, Actionable.MODULATE, PowerMultiplier.ONE));
        assertEquals(1_000, core.extractAEPower(1_000, Actionable.MODULATE, PowerMultiplier.ONE));

        // Dissolved, the modules hold what the core held: the carried energy left its members.
        game.player.breakBlock(last);
        game.tick(5);
        long total = 0;
        // 26 modules, because the broken last block is index 26 in the same x, z, y order.
        for (int i = 0; i < 26; i++) {
            total += module(at(40 + i % 3, i / 9, i / 3 % 3)).storedEnergy();
        }
        assertEquals(20_000, total);
    }

    private static BlockPos at(int x, int y, int z) {
        // Offsets y by 64, so at(0, 0, 0) is the ground position the other tests use.
        return new BlockPos(x, 64 + y, z);
    }

    private EnergyCellModuleBlockEntity module(BlockPos pos) {
        return (EnergyCellModuleBlockEntity) game.level.getBlockEntity(pos);
    }

    private IEnergyStorage fe(BlockPos pos) {
        return game.level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP);
    }

    private int fill(BlockPos pos) {
        return game.level.getBlockState(pos).getValue(EnergyCellModuleBlock.FILL);
    }
}
