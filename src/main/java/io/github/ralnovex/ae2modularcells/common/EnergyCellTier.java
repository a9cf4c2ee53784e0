package io.github.ralnovex.ae2modularcells.common;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable definition of one energy cell tier: base capacity and transfer rate, component slot
 * count, and the transfer and input rate caps.
 */
public final class EnergyCellTier {
    // Resource path identifying this tier. Must be unique across every tier, built-in or registered.
    private final String id;

    private final long baseCapacity;

    private final long baseTransferRate;

    // Number of component slots; at least one.
    private final int componentSlots;

    private final long maxTransferRate;
    private final long maxInputRate;

    public EnergyCellTier(
            String id,
            long baseCapacity,
            long baseTransferRate,
            int componentSlots,
            long maxTransferRate,
            long maxInputRate
    ) {
        // The null check runs before matches(). The pattern needs at least one character, so "",
        // "Basic" and "cell-1" are all rejected.
        if (id == null || !id.matches("[a-z0-9_]+")) {
            // Ids identify tiers in saves, so they must be plain lowercase resource paths.
            throw new IllegalArgumentException("Energy cell tier id must be a non-empty lowercase resource path, got: " + id);
        }
        // Zero is allowed for every value. Only negatives are rejected.
        if (baseCapacity < 0L || baseTransferRate < 0L || maxTransferRate < 0L || maxInputRate < 0L) {
            throw new IllegalArgumentException("Energy cell tier values must not be negative");
        }
        // A tier must have a slot, so zero or negative counts fail here.
        if (componentSlots <= 0) {
            throw new IllegalArgumentException("Energy cell tier needs at least one component slot");
        }
        this.id = id;
        this.baseCapacity = baseCapacity;
        this.baseTransferRate = baseTransferRate;
        this.componentSlots = componentSlots;
        this.maxTransferRate = maxTransferRate;
        this.maxInputRate = maxInputRate;
    }

    /**
     * The tier's stable identifier, which must equal the resource path the tier registers under.
     * Prefer this over {@link #registryName()} when only the id is wanted.
     */
    public String id() {
        return id;
    }

    /**
     * The registry id for this tier, or {@code null} for an unregistered instance.
     */
    @Nullable
    public ResourceLocation registryName() {
        // This is resolved through the registry on every call, so it returns null until the tier
        // is registered.
        return ModularCellTiers.registryNameOf(this);
    }

    public long baseCapacity() {
        return baseCapacity;
    }

    public long baseTransferRate() {
        return baseTransferRate;
    }

    public int componentSlots() {
        return componentSlots;
    }

    public long maxTransferRate() {
        return maxTransferRate;
    }

    public long maxInputRate() {
        return maxInputRate;
    }
}
