// Stand-in for Minecraft's block state Property: a named property with a fixed, ordered set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    /** The values in their order; the first one is what a fresh state holds. */
    public List<T> getPossibleValues() {
        return values;
    }

    /** The value as written in a variant string (e.g. "north", "3", "true"). */
    public abstract String getName(T value);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + values + "}";
    }
}
