// Stand-in for Minecraft's DataComponentMap: the extra data an item stack carries (here an immutable key -> value map).
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DataComponentMap {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());

    private final Map<Object, Object> values;

    private DataComponentMap(Map<Object, Object> values) {
        this.values = values;
    }

    /** A map of one entry (e.g. the name a player gave a stack). */
    public static DataComponentMap of(Object key, Object value) {
        return new DataComponentMap(Map.of(key, value));
    }

    /** The entries of base with those of overrides put over them. */
    public static DataComponentMap composite(DataComponentMap base, DataComponentMap overrides) {
        if (overrides.isEmpty()) {
            return base;
        }
        Map<Object, Object> merged = new LinkedHashMap<>(base.values);
        merged.putAll(overrides.values);
        return new DataComponentMap(Map.copyOf(merged));
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof DataComponentMap other && values.equals(other.values));
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
