// Stand-in for the config library's value builders: finishes one declared value.
package net.mezzdev.config.api.schema.builder;

import net.mezzdev.config.api.value.IConfigValue;

public interface IConfigValueBuilder<T> {
    IConfigValue<T> build();
}
