// Stand-in for NeoForge's RegistryBuilder: options for a mod-made registry (DeferredRegister.makeRegistry).
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public final class RegistryBuilder<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;

    public RegistryBuilder(final ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
    }

    /** Whether the registry is sent to clients; there is no network here, so it changes nothing. */
    public RegistryBuilder<T> sync(final boolean sync) {
        return this;
    }

    public MappedRegistry<T> create() {
        return new MappedRegistry<>(this.registryKey);
    }
}
