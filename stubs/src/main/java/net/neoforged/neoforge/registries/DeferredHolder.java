// Stand-in for NeoForge's DeferredHolder: a registry entry declared now and bound when its RegisterEvent fires.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(final ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return this.id;
    }

    public boolean isBound() {
        return this.value != null;
    }

    /** The registered value; throws IllegalStateException before its registry's RegisterEvent. */
    @Override
    public T get() {
        if (this.value == null) {
            throw new IllegalStateException("Registry entry " + this.id + " is not bound yet");
        }
        return this.value;
    }

    @SuppressWarnings("unchecked")
    final void bind(final Object value) {
        this.value = (T) value;
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + this.id + "}";
    }
}
