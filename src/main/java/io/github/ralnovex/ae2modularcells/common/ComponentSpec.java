package io.github.ralnovex.ae2modularcells.common;

import net.minecraft.resources.ResourceLocation;

/**
 * One component-item definition: the item it binds to and how it changes a slot. Built-ins created
 * through {@link #of} leave the multipliers neutral.
 */
public record ComponentSpec(
        ResourceLocation id,
        long capacity,
        long transfer,
        double capacityMultiplier,
        double transferMultiplier
) {
    public static ComponentSpec of(ResourceLocation id, long capacity, long transfer) {
        return new ComponentSpec(id, capacity, transfer, 1.0D, 1.0D);
    }

    /**
     * The spec keeps its raw values, and clamping applies only to the returned gain.
     */
    public ComponentGain gain() {
        return new ComponentGain(capacity, transfer, capacityMultiplier, transferMultiplier);
    }

    /**
     * Emptiness is judged on the clamped gain, so negative values or zero multipliers make the
     * spec empty.
     */
    public boolean isEmpty() {
        return gain().isEmpty();
    }
}
