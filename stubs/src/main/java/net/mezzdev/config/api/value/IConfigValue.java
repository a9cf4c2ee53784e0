// Stand-in for the config library's IConfigValue: one live value of a config file.
package net.mezzdev.config.api.value;

import java.util.function.Consumer;

public interface IConfigValue<T> {
    T get();

    /**
     * Applies the value and writes the file. Returns false when the value is refused (then the
     * previous value stays) or when the file could not be written (the value is applied anyway).
     */
    boolean set(T value);

    /** The listener gets the new value each time it changes (through set or a reload). */
    void addListener(Consumer<T> listener);
}
