// Stand-in for NeoForge's ModelData: immutable property -> value map a block entity hands to its baked model.
package net.neoforged.neoforge.client.model.data;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Has no getProperties or derive, unlike NeoForge's ModelData.
 */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());

    private final Map<ModelProperty<?>, Object> values;

    private ModelData(final Map<ModelProperty<?>, Object> values) {
        this.values = values;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean has(final ModelProperty<?> property) {
        return this.values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(final ModelProperty<T> property) {
        return (T) this.values.get(property);
    }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> values = new HashMap<>();

        private Builder() {
        }

        public <T> Builder with(final ModelProperty<T> property, final T value) {
            this.values.put(property, value);
            return this;
        }

        public ModelData build() {
            return new ModelData(new HashMap<>(this.values));
        }
    }
}
