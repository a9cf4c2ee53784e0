package io.github.ralnovex.ae2modularcells.common.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.common.ComponentGain;
import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;

import org.junit.jupiter.api.Test;

class CellMathTest {
    @Test
    void moduleGainsDiscountWeighAndCountTheComponentsUpToTheTiersSlots() {
        TestGame.get();
        var tier = new EnergyCellTier("two_slots", 1_000, 100, 2, 0, 0);

        // Capacity: (1000 + (5000 × 1.5 + 2500) × 0.2) × (1 + 2.0 × 2) = 15000.
        // Transfer: (100 + 20000 × 0.5 × 0.0001) × (1 + 0.1 × 1) = 111.1. The third slot is past the tier's two.
        assertEquals(new CellMath.ModuleGains(15_000, 111), CellMath.moduleGains(tier, new ComponentGain[] {
                new ComponentGain(5_000, 0, 1.5, 1.0),
                new ComponentGain(2_500, 20_000, 1.0, 0.5),
                ComponentGain.of(1_000_000, 1_000_000)}));

        // Empty slots and a gain its zero multiplier cancels add nothing and count for no bonus.
        assertEquals(new CellMath.ModuleGains(1_000, 100), CellMath.moduleGains(tier,
                new ComponentGain[] {null, new ComponentGain(5_000, 0, 0.0, 1.0)}));
        assertEquals(new CellMath.ModuleGains(1_000, 100), CellMath.moduleGains(tier, null));
    }
}
