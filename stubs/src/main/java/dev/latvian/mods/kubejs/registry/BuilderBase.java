// Stand-in for KubeJS's BuilderBase: a script-configured builder of one registry object.
package dev.latvian.mods.kubejs.registry;

import net.minecraft.resources.ResourceLocation;

public abstract class BuilderBase<T> {
    public final ResourceLocation id;

    protected BuilderBase(ResourceLocation id) {
        this.id = id;
    }

    /** Called at the registry's RegisterEvent; the result is registered under {@link #id}. */
    public abstract T createObject();

    /** Called right after {@link #createObject}; builders added here are registered at their registries' events. */
    public void createAdditionalObjects(AdditionalObjectRegistry registry) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
