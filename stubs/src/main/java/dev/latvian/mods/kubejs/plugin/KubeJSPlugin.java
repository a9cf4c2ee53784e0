// Stand-in for KubeJS's plugin interface: a plugin adds builder types for startup scripts.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.registry.BuilderTypeRegistry;

public interface KubeJSPlugin {
    void registerBuilderTypes(BuilderTypeRegistry registry);
}
