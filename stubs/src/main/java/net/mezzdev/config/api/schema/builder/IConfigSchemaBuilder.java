// Stand-in for the config library's IConfigSchemaBuilder: collects categories, then builds the schema.
package net.mezzdev.config.api.schema.builder;

import net.mezzdev.config.api.schema.IConfigSchema;

public interface IConfigSchemaBuilder {
    IConfigCategoryBuilder addCategory(String name);

    /** Reads the file (writing the defaults when it is absent). */
    IConfigSchema build();
}
