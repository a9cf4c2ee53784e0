// Stand-in for the config library's list value: entries read and written through a serializer.
package net.mezzdev.config.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.mezzdev.config.api.value.serializer.IConfigValueSerializer;
import net.mezzdev.config.api.value.serializer.IDeserializeResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ListValue<T> extends ConfigValue<List<T>> {
    private static final Logger LOGGER = LoggerFactory.getLogger("config");

    private final IConfigValueSerializer<T> serializer;

    ListValue(String category, String name, List<T> defaultValue, IConfigValueSerializer<T> serializer) {
        super(category, name, Collections.unmodifiableList(new ArrayList<>(defaultValue)));
        this.serializer = serializer;
    }

    @Override
    boolean isList() {
        return true;
    }

    @Override
    String describe() {
        return "Entries: " + serializer.getValidValuesDescription();
    }

    @Override
    List<String> format(List<T> value) {
        return value.stream().map(serializer::serialize).toList();
    }

    /** A failed entry is logged and dropped; a partial success is logged and kept. */
    @Override
    List<T> parse(List<String> raw) {
        List<T> entries = new ArrayList<>();
        for (String text : raw) {
            IDeserializeResult<T> result = serializer.deserialize(text);
            if (result.getResult().isEmpty()) {
                LOGGER.warn("Config {}: dropped entry '{}': {}", key(), text, String.join("; ", result.getErrors()));
                continue;
            }
            if (!result.getErrors().isEmpty()) {
                LOGGER.warn("Config {}: entry '{}' kept with problems: {}", key(), text,
                        String.join("; ", result.getErrors()));
            }
            entries.add(result.getResult().get());
        }
        return Collections.unmodifiableList(entries);
    }

    /** Entries the serializer calls invalid are logged but kept, as a partial success on reading is. */
    @Override
    boolean accepts(List<T> value) {
        if (value == null) {
            LOGGER.warn("Config {}: refused a null list", key());
            return false;
        }
        List<String> invalid = value.stream().filter(e -> !serializer.isValid(e)).map(serializer::serialize).toList();
        if (!invalid.isEmpty()) {
            LOGGER.warn("Config {}: {} entries are not valid (expected {}), kept: {}", key(), invalid.size(),
                    serializer.getValidValuesDescription(), String.join(", ", invalid));
        }
        return true;
    }

    @Override
    List<T> store(List<T> value) {
        return Collections.unmodifiableList(new ArrayList<>(value));
    }
}
