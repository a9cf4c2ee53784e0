// Stand-in for the config library's value implementation: the shared part of every value kind.
package net.mezzdev.config.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.mezzdev.config.api.value.IConfigValue;

import org.jetbrains.annotations.Nullable;

/** A value knows its text form (one raw string per line entry); the schema does the file work. */
abstract class ConfigValue<T> implements IConfigValue<T> {
    final String category;
    final String name;
    private final List<Consumer<T>> listeners = new ArrayList<>();
    private T value;
    @Nullable
    ConfigSchema schema;

    protected ConfigValue(String category, String name, T defaultValue) {
        this.category = category;
        this.name = name;
        this.value = defaultValue;
    }

    /** True when the value is written as a block of entries rather than on one line. */
    abstract boolean isList();

    /** One comment line describing the accepted values. */
    abstract String describe();

    /** The raw strings written to the file (one for a scalar). */
    abstract List<String> format(T value);

    /** Parses the raw strings read from the file; null (after a logged warning) keeps the current value. */
    @Nullable
    abstract T parse(List<String> raw);

    /** Checks a value handed to set; false (after a logged warning) refuses it. */
    abstract boolean accepts(T value);

    /** Copy stored as the current value. */
    T store(T value) {
        return value;
    }

    String key() {
        return category + "." + name;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public boolean set(T newValue) {
        if (!accepts(newValue)) {
            return false;
        }
        boolean changed = apply(store(newValue));
        boolean saved = schema == null || schema.save();
        if (changed) {
            fire();
        }
        return saved;
    }

    @Override
    public void addListener(Consumer<T> listener) {
        listeners.add(listener);
    }

    /** Reads raw file text; returns whether the value changed. */
    boolean load(List<String> raw) {
        T parsed = parse(raw);
        return parsed != null && apply(parsed);
    }

    private boolean apply(T newValue) {
        boolean changed = !Objects.equals(value, newValue);
        value = newValue;
        return changed;
    }

    void fire() {
        for (Consumer<T> listener : List.copyOf(listeners)) {
            listener.accept(value);
        }
    }
}
