// Stand-in for the config library's Configs: entry point that hands out per-mod registrations.
package net.mezzdev.config.api;

import java.nio.file.Path;
import java.util.List;

import net.mezzdev.config.impl.ConfigSchema;
import net.mezzdev.config.impl.ConfigSchemaBuilder;

public final class Configs {
    private Configs() {
    }

    public static IConfigRegistration forMod(String modId) {
        return (fileName, translationPrefix) -> new ConfigSchemaBuilder(modId, fileName);
    }

    /** Host-facing: rereads every built schema's file; listeners fire for values that changed. */
    public static void reloadAll() {
        ConfigSchema.reloadAll();
    }

    /** Host-facing: the files of every built schema, in build order. */
    public static List<Path> files() {
        return ConfigSchema.files();
    }
}
