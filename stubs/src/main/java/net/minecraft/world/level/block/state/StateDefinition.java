// Stand-in for Minecraft's StateDefinition: every combination of a block's property values, as canonical states.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final List<S> states;
    private final Map<Map<Property<?>, Object>, S> byValues;

    private StateDefinition(List<Property<?>> properties, List<S> states, Map<Map<Property<?>, Object>, S> byValues) {
        this.properties = properties;
        this.states = states;
        this.byValues = byValues;
    }

    /** Every state; the first holds each property's first value. */
    public List<S> getPossibleStates() {
        return states;
    }

    /** The state holding exactly these values (a map over all properties). */
    S stateFor(Map<Property<?>, Object> values) {
        return byValues.get(values);
    }

    /** Collects the properties a block declares in createBlockStateDefinition. */
    public static final class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new HashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                // Only duplicate names are rejected here; vanilla also rejects badly formed
                // property names and properties with fewer than two values.
                if (properties.putIfAbsent(property.getName(), property) != null) {
                    throw new IllegalArgumentException("Duplicate property " + property.getName() + " on " + owner);
                }
            }
            return this;
        }

        /** Builds every combination; factory makes a state from its owner and its (name-ordered) values. */
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Object>, S> factory) {
            List<Property<?>> sorted = new ArrayList<>(properties.values());
            sorted.sort(Comparator.comparing(Property::getName));
            List<Map<Property<?>, Object>> combinations = new ArrayList<>();
            combinations.add(new LinkedHashMap<>());
            for (Property<?> property : sorted) {
                List<Map<Property<?>, Object>> next = new ArrayList<>();
                for (Map<Property<?>, Object> partial : combinations) {
                    for (Object value : property.getPossibleValues()) {
                        Map<Property<?>, Object> extended = new LinkedHashMap<>(partial);
                        extended.put(property, value);
                        next.add(extended);
                    }
                }
                combinations = next;
            }
            List<S> states = new ArrayList<>();
            Map<Map<Property<?>, Object>, S> byValues = new HashMap<>();
            for (Map<Property<?>, Object> values : combinations) {
                Map<Property<?>, Object> frozen = Collections.unmodifiableMap(values);
                S state = factory.apply(owner, frozen);
                states.add(state);
                byValues.put(frozen, state);
            }
            return new StateDefinition<>(List.copyOf(sorted), List.copyOf(states), byValues);
        }
    }
}
