package io.github.ralnovex.ae2modularcells.common;

/** Constants and small helpers for modular cells. */
public final class ModularCellConstants {
    /** Inclusive bounds on a cell's horizontal side length in blocks. */
    public static final int MIN_SIDE = 3;

    public static final int MAX_SIDE = 16;

    /** Maximum number of blocks in one cell structure. */
    public static final int MAX_BLOCKS = 4096;

    public static final double COMPONENT_DISCOUNT = 0.2D;

    /** Count-bonus slope for capacity. */
    public static final double CAPACITY_COUNT_BONUS = 2.0D;

    public static final double TRANSFER_DISCOUNT = 0.0001D;
    public static final double TRANSFER_COUNT_BONUS = 0.1D;

    /** Input rate as a fraction of the output rate. */
    public static final double INPUT_RATIO = 0.5D;

    private ModularCellConstants() {
    }

    /**
     * Both bounds are inclusive, so 3 and 16 pass while 2 and 17 fail.
     */
    public static boolean isValidSide(int side) {
        return side >= MIN_SIDE && side <= MAX_SIDE;
    }

    public static int maxComponentSlots() {
        int max = 0;

        for (EnergyCellTier tier : ModularCellTiers.all()) {
            max = Math.max(max, tier.componentSlots());
        }

        // Fall back to the built-in tiers when the registry yields none.
        if (max == 0) {
            // This covers the case where the registry is not yet populated. The built-ins always
            // yield 3 (superdense), so the result is never 0.
            for (EnergyCellTier tier : ModularCellTiers.builtIn().values()) {
                max = Math.max(max, tier.componentSlots());
            }
        }

        return max;
    }
}
