// Stand-in for KubeJS's AdditionalObjectRegistry: builders a builder adds for other registries.
package dev.latvian.mods.kubejs.registry;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public interface AdditionalObjectRegistry {
    <T> void add(ResourceKey<Registry<T>> registry, BuilderBase<? extends T> builder);
}
