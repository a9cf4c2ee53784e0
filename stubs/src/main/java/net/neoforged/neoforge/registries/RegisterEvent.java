// Stand-in for NeoForge's RegisterEvent: mod-bus event fired once per registry, during which entries are registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final MappedRegistry<?> registry;

    public RegisterEvent(final ResourceKey<? extends Registry<?>> registryKey, final MappedRegistry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return this.registryKey;
    }

    /** Registers the supplied value under {@code id}, only when {@code key} is this event's registry. */
    @SuppressWarnings("unchecked")
    public <T> void register(final ResourceKey<? extends Registry<T>> key, final ResourceLocation id,
            final Supplier<T> value) {
        if (key.equals(this.registryKey)) {
            ((MappedRegistry<T>) this.registry).register(id, value.get());
        }
    }
}
