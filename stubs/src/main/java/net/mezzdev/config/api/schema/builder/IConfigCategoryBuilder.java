// Stand-in for the config library's IConfigCategoryBuilder: declares the values of one [category].
package net.mezzdev.config.api.schema.builder;

import java.util.List;

import net.mezzdev.config.api.value.serializer.ConfigListOrdering;
import net.mezzdev.config.api.value.serializer.IConfigValueSerializer;

public interface IConfigCategoryBuilder {
    IConfigValueBuilder<Double> addDouble(String name, double defaultValue, double min, double max);

    <T> IConfigValueBuilder<List<T>> addList(String name, List<T> defaultValue,
            IConfigValueSerializer<T> serializer, ConfigListOrdering ordering);
}
