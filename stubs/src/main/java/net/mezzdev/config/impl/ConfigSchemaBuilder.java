// Stand-in for the config library's schema builder: declares categories and values, then builds the file.
package net.mezzdev.config.impl;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.mezzdev.config.api.schema.IConfigSchema;
import net.mezzdev.config.api.schema.builder.IConfigCategoryBuilder;
import net.mezzdev.config.api.schema.builder.IConfigSchemaBuilder;
import net.mezzdev.config.api.schema.builder.IConfigValueBuilder;
import net.mezzdev.config.api.value.serializer.ConfigListOrdering;
import net.mezzdev.config.api.value.serializer.IConfigValueSerializer;

public final class ConfigSchemaBuilder implements IConfigSchemaBuilder {
    private final String modId;
    private final String fileName;
    private final List<ConfigValue<?>> values = new ArrayList<>();

    public ConfigSchemaBuilder(String modId, String fileName) {
        this.modId = modId;
        this.fileName = fileName;
    }

    @Override
    public IConfigCategoryBuilder addCategory(String category) {
        return new IConfigCategoryBuilder() {
            @Override
            public IConfigValueBuilder<Double> addDouble(String name, double defaultValue, double min, double max) {
                return () -> add(new DoubleValue(category, name, defaultValue, min, max));
            }

            @Override
            public <T> IConfigValueBuilder<List<T>> addList(String name, List<T> defaultValue,
                    IConfigValueSerializer<T> serializer, ConfigListOrdering ordering) {
                return () -> add(new ListValue<>(category, name, defaultValue, serializer));
            }
        };
    }

    private <V extends ConfigValue<?>> V add(V value) {
        values.add(value);
        return value;
    }

    @Override
    public IConfigSchema build() {
        Path gameDir = Path.of(System.getProperty("standin.gameDir", "run"));
        return ConfigSchema.create(modId, gameDir.resolve("config").resolve(modId).resolve(fileName), values);
    }
}
