// Stand-in for the config library's IConfigSchema: a built schema backed by one file.
package net.mezzdev.config.api.schema;

public interface IConfigSchema {
}
