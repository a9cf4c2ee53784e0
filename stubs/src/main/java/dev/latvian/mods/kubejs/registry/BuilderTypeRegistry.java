// Stand-in for KubeJS's BuilderTypeRegistry: where plugins declare builder types per registry.
package dev.latvian.mods.kubejs.registry;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface BuilderTypeRegistry {
    <T> void of(ResourceKey<Registry<T>> registry, Consumer<Callback<T>> callback);

    interface Callback<T> {
        /** Scripts name the type by {@code type} in {@code event.create(id, type)}. */
        void add(ResourceLocation type, Class<? extends BuilderBase<? extends T>> builderType, BuilderFactory factory);
    }
}
