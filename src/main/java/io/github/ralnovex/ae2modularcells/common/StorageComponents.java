package io.github.ralnovex.ae2modularcells.common;

import io.github.ralnovex.ae2modularcells.common.config.ModularCellConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Lookups for the component catalog.
 */
public final class StorageComponents {
    private StorageComponents() {
        
    }

    /**
     * The gain of a component item, or {@code null} if it is not one, looked up by item id in the
     * configured gains.
     */
    @Nullable
    public static ComponentGain gainOf(ItemStack stack) {
        // Empty stacks return null before any registry lookup, so they are never components.
        if (stack.isEmpty()) {
            return null;
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only ids present in the configured gains count. A catalog item missing from the config
        // yields null.
        return id == null ? null : ModularCellConfig.configuredGains().get(id);
    }

    public static boolean isComponent(ItemStack stack) {
        ComponentGain gain = gainOf(stack);
        // A gain that exists but is empty, from zero values or zero multipliers, is not a
        // component.
        return gain != null && !gain.isEmpty();
    }

    public static boolean isCapacityComponent(ItemStack stack) {
        ComponentGain gain = gainOf(stack);
        // A transfer-only component returns false here, even though isComponent returns true for
        // it.
        return gain != null && gain.hasCapacity();
    }

    /** The component's capacity gain, or its transfer gain if it has no capacity gain. */
    public static long magnitudeOf(ItemStack stack) {
        ComponentGain gain = gainOf(stack);
        return gain == null ? 0L : gain.magnitude();
    }

    /** Same item with the same data components, regardless of count. */
    public static boolean isSameKind(ItemStack a, ItemStack b) {
        // Stack counts are ignored, so a stack of 1 matches a stack of 64 of the same item with
        // the same data.
        return ItemStack.isSameItemSameComponents(a, b);
    }
}
