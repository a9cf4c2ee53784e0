/*
 * Pure arithmetic for energy-cell modules. moduleGains turns a tier and its component slots into
 * one module's capacity and transfer. totalTransferRate and totalInputRate turn per-module sums
 * into structure-wide rates. All tuning factors are static ModularCellConfig values read at call
 * time.
 */
package io.github.ralnovex.ae2modularcells.common.logic;

import io.github.ralnovex.ae2modularcells.common.ComponentGain;
import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.config.ModularCellConfig;

/** 元件增益数值计算。 */
public final class CellMath {

    private CellMath() {
    }

    /**
     * 单模块的容量/传输增益：
     * <ul>
     *   <li>每槽增量按槽位倍率计：{@code Σ(槽.基础 × 槽.倍率)}</li>
     *   <li>容量/传输各自独立：{@code (基础值 + Σ增量×配置折扣) × (1 + 配置加成×该类元件数)}</li>
     *   <li>最终四舍五入取整</li>
     * </ul>
     * 槽数取 {@code min(数组长度, 本级声明槽数)}。
     */
    public record ModuleGains(long capacity, long transfer) {
    }

    public static ModuleGains moduleGains(EnergyCellTier tier, ComponentGain[] componentSlots) {
        // A null array counts as zero slots, and entries beyond the tier's declared slot count are
        // ignored.
        int slotCount = componentSlots == null ? 0 : Math.min(componentSlots.length, tier.componentSlots());
        int capacityCount = 0;
        int transferCount = 0;
        double capacityDelta = 0.0;
        double transferDelta = 0.0;
        for (int i = 0; i < slotCount; i++) {
            ComponentGain gain = componentSlots[i];
            // Null or empty slots add nothing to the sums or the counts.
            if (gain == null || gain.isEmpty()) {
                continue;
            }
            capacityDelta += gain.capacity() * gain.capacityMultiplier();
            transferDelta += gain.transfer() * gain.transferMultiplier();
            // Counts are kept per kind, so one component that has both capacity and transfer
            // counts toward both bonuses.
            if (gain.hasCapacity()) {
                capacityCount++;
            }
            if (gain.hasTransfer()) {
                transferCount++;
            }
        }

        // Example: base 1000, capacity delta 200, discount 0.5, bonus 0.1, two capacity components
        // → (1000 + 100) × 1.2 = 1320.
        double capacity = (tier.baseCapacity() + capacityDelta * ModularCellConfig.componentDiscount())
                * (1.0 + ModularCellConfig.capacityCountBonus() * capacityCount);
        double transfer = (tier.baseTransferRate() + transferDelta * ModularCellConfig.transferDiscount())
                * (1.0 + ModularCellConfig.transferCountBonus() * transferCount);
        // Math.round rounds half up to a long, so 1320.5 becomes 1321.
        return new ModuleGains(Math.round(capacity), Math.round(transfer));
    }

    /**
     * 总传输速度：各模块传输之和，封顶各模块上限之和。
     *
     * @param summedModuleRates    各模块增益传输/t 之和
     * @param summedMaxTransferRates 各模块本级上限之和
     * @return 总传输速度（负值按 0 计）
     */
    public static long totalTransferRate(long summedModuleRates, long summedMaxTransferRates) {
        // Both sums are clamped at 0 before taking the minimum. Rates 500 with caps 300 give 300,
        // and a negative rate sum gives 0.
        return Math.min(Math.max(0L, summedModuleRates), Math.max(0L, summedMaxTransferRates));
    }

    /**
     * 总输入速度：通道传输 × 配置的输入比例，封顶各模块输入上限之和。
     *
     * @param totalTransferRate   {@link #totalTransferRate} 结果
     * @param summedMaxInputRates 各模块本级输入上限之和
     */
    public static long totalInputRate(long totalTransferRate, long summedMaxInputRates) {
        // Example: transfer 1000 at an input ratio of 0.5 gives 500, and summed input caps of 400
        // cut that to 400.
        long input = Math.round(totalTransferRate * ModularCellConfig.inputRatio());
        return Math.min(input, Math.max(0L, summedMaxInputRates));
    }
}
