/*
 * Immutable structure-wide totals: tier, a bitmask of the tiers present, side length, capacity,
 * summed module rate, and the derived transfer and input rates with the caps that limited them. of
 * derives both rates through CellMath from per-module sums. single builds the one-module case from
 * a tier's component gains. plusGains re-runs of on adjusted sums and keeps the same caps.
 */
package io.github.ralnovex.ae2modularcells.common.logic;

import io.github.ralnovex.ae2modularcells.common.ComponentGain;
import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.ModularCellTiers;

/**
 * 结构的汇总数值：容量、传输与输入速度及各上限之和。
 *
 * <p>{@link #of}/{@link #single} 是无状态纯计算。
 */
public record StructureStats(
        EnergyCellTier tier,
        int tierMask,
        int side,
        long totalCapacity,
        long summedModuleRate,
        long totalTransferRate,
        long totalInputRate,
        long rateCapSum,
        long inputCapSum) {

    /**
     * Side 3 gives 27 modules; a single() view gives 1.
     */
    public int moduleCount() {
        return side * side * side;
    }

    public int tierCount() {
        // Counts the set bits in the mask, which is the number of distinct tiers present.
        return Integer.bitCount(tierMask);
    }

    public boolean isMixedTiers() {
        return tierCount() > 1;
    }

    /** 由（可能混级的）各模块合计重算传输与输入速度。 */
    public static StructureStats of(
            EnergyCellTier tier,
            int tierMask,
            int side,
            long totalCapacity,
            long summedModuleRates,
            long summedMaxTransferRates,
            long summedMaxInputRates) {
        // Transfer is computed first because the input rate is derived from it.
        long transfer = CellMath.totalTransferRate(summedModuleRates, summedMaxTransferRates);
        return new StructureStats(tier, tierMask, side, totalCapacity, summedModuleRates,
                transfer, CellMath.totalInputRate(transfer, summedMaxInputRates),
                summedMaxTransferRates, summedMaxInputRates);
    }

    /** 在当前合计值上叠加容量与速度增量后重算（结果不低于 0）。 */
    public StructureStats plusGains(long capacityDelta, long rateDelta) {
        // The adjusted sums are clamped at 0, so capacity 100 with a delta of −150 becomes 0. The
        // transfer and input caps stay unchanged.
        return of(tier, tierMask, side, Math.max(0L, totalCapacity + capacityDelta),
                Math.max(0L, summedModuleRate + rateDelta), rateCapSum, inputCapSum);
    }

    /** 单模块视图。 */
    public static StructureStats single(EnergyCellTier tier, ComponentGain[] gains) {
        CellMath.ModuleGains moduleGains = CellMath.moduleGains(tier, gains);
        // The single-module case uses side 1, and the tier's own transfer and input limits serve
        // as the cap sums.
        return of(tier, tierBit(tier), 1, moduleGains.capacity(), moduleGains.transfer(),
                tier.maxTransferRate(), tier.maxInputRate());
    }

    public static int tierBit(EnergyCellTier tier) {
        return ModularCellTiers.bitOf(tier);
    }
}
