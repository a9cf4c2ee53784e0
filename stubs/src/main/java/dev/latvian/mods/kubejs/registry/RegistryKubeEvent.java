// Stand-in for KubeJS's startup registry event: scripts create builders by id and type.
package dev.latvian.mods.kubejs.registry;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryKubeEvent<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final Map<ResourceLocation, Map.Entry<Class<?>, BuilderFactory>> types;
    private final List<BuilderBase<?>> created;

    /**
     * @param types builder class and factory by type id, for this registry
     * @param created receives every builder made
     */
    public RegistryKubeEvent(ResourceKey<? extends Registry<T>> registry,
            Map<ResourceLocation, Map.Entry<Class<?>, BuilderFactory>> types, List<BuilderBase<?>> created) {
        this.registry = registry;
        this.types = types;
        this.created = created;
    }

    /**
     * Makes a builder of the given type; an id without a namespace gets {@code kubejs:}. The script
     * then calls the builder's setters (cast it to the type's builder class).
     */
    @SuppressWarnings("unchecked")
    public BuilderBase<? extends T> create(String id, String type) {
        Map.Entry<Class<?>, BuilderFactory> entry = types.get(ResourceLocation.tryParse(type));
        if (entry == null) {
            throw new IllegalArgumentException("Unknown builder type '" + type + "' for " + registry.location());
        }
        ResourceLocation objectId = ResourceLocation.tryParse(id.indexOf(':') < 0 ? "kubejs:" + id : id);
        if (objectId == null) {
            throw new IllegalArgumentException("Invalid id '" + id + "'");
        }
        BuilderBase<?> builder = (BuilderBase<?>) entry.getKey().cast(entry.getValue().createBuilder(objectId));
        created.add(builder);
        return (BuilderBase<? extends T>) builder;
    }
}
