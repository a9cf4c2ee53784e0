/*
 * Builds the ordered row list for the storage terminal. For each tier in ModularCellTiers.all()
 * order that has modules, it adds one title row and then enough 12-slot rows to cover that tier's
 * entry kinds. Both lookup functions are called with the tier's index in that list.
 */
package io.github.ralnovex.ae2modularcells.common.logic;

import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.ModularCellTiers;

import java.util.List;
import java.util.function.IntFunction;

/**
 * 仓储终端的条目行编号。
 *
 * <p>每级两类行：一行级别标题 + 若干 12 槽条目行。{@code kindsAt(tierIndex)} 是该级条目种数；
 * {@code moduleCounts(tierIndex)} 是该级现存模块数——为 null 或不大于 0 时该级不出现在终端上。
 */
public final class TerminalRows {

    /**
     * The row width sets both the number of slot rows and the firstKind step between them.
     */
    public static final int SLOTS_PER_ROW = 12;

    private TerminalRows() {
    }

    /** 行：标题行或某一级的某个条目窗口起点。 */
    public record Row(EnergyCellTier tier, boolean title, int firstKind) {

        public static Row title(EnergyCellTier tier) {
            return new Row(tier, true, 0);
        }

        public static Row slots(EnergyCellTier tier, int firstKind) {
            return new Row(tier, false, firstKind);
        }
    }

    /**
     * 重建行表：仅现存级留行；每级 {@code kinds/12 + 1} 行（至少 1 行）。
     *
     * @param moduleCounts 各级现存模块数；null 或不大于 0 的级不留行
     * @param kindsAt      各级条目种数；null 按 0 计
     */
    public static void build(IntFunction<Integer> moduleCounts, IntFunction<Integer> kindsAt, List<Row> out) {
        // The output list is cleared, so each call replaces the previous rows instead of appending
        // to them.
        out.clear();
        List<EnergyCellTier> tiers = ModularCellTiers.all();
        for (int i = 0; i < tiers.size(); i++) {
            Integer modules = moduleCounts.apply(i);
            if (modules == null || modules <= 0) {
                continue;
            }
            EnergyCellTier tier = tiers.get(i);
            out.add(Row.title(tier));
            Integer kindsValue = kindsAt.apply(i);
            // A null or negative kind count is treated as 0.
            int kinds = kindsValue == null ? 0 : Math.max(0, kindsValue);
            // kinds / 12 + 1 rows: 0 kinds → 1 row, 12 → 2 rows (firstKind 0 and 12), 25 → 3 rows
            // (0, 12, 24). An exact multiple of 12 still adds one more row.
            int stripes = kinds / SLOTS_PER_ROW + 1;
            for (int s = 0; s < stripes; s++) {
                out.add(Row.slots(tier, s * SLOTS_PER_ROW));
            }
        }
    }
}
