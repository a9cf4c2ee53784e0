// Stand-in for the config library's IConfigRegistration: makes schema builders for one mod.
package net.mezzdev.config.api;

import net.mezzdev.config.api.schema.builder.IConfigSchemaBuilder;

public interface IConfigRegistration {
    /** The file lives at {@code <game dir>/config/<modid>/<fileName>}. */
    IConfigSchemaBuilder createServerSchemaBuilder(String fileName, String translationPrefix);
}
