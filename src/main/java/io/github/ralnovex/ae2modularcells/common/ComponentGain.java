package io.github.ralnovex.ae2modularcells.common;

/**
 * How a component item changes one component slot: a capacity gain and a transfer gain, each with
 * its own multiplier. Negative gains are clamped to zero; negative multipliers to zero and
 * non-finite multipliers to neutral.
 */
public record ComponentGain(
        long capacity,
        long transfer,
        double capacityMultiplier,
        double transferMultiplier
) {
    /**
     * Every instance is normalized here, including those built by ComponentSpec.gain(). Capacity
     * -5 becomes 0, a multiplier of -2.0 becomes 0.0, and NaN becomes 1.0.
     */
    public ComponentGain {
        capacity = Math.max(0L, capacity);
        transfer = Math.max(0L, transfer);
        capacityMultiplier = clampMultiplier(capacityMultiplier);
        transferMultiplier = clampMultiplier(transferMultiplier);
    }

    public static ComponentGain of(long capacity, long transfer) {
        return new ComponentGain(capacity, transfer, 1.0D, 1.0D);
    }

    private static double clampMultiplier(double value) {
        // Non-finite: fall back to neutral.
        return Double.isFinite(value) ? Math.max(0.0D, value) : 1.0D;
    }

    public boolean isEmpty() {
        return !hasCapacity() && !hasTransfer();
    }

    public boolean hasCapacity() {
        // A zero multiplier cancels a positive gain, so such a gain counts as empty.
        return capacity > 0L && capacityMultiplier > 0.0D;
    }

    public boolean hasTransfer() {
        return transfer > 0L && transferMultiplier > 0.0D;
    }

    /** The capacity gain if there is one, otherwise the transfer gain. */
    public long magnitude() {
        // Multipliers are ignored. Capacity 0 with transfer 500 gives 500.
        return capacity > 0L ? capacity : transfer;
    }
}
