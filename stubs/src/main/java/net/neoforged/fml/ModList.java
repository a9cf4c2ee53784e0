// Stand-in for FML's ModList: answers which mod ids are loaded (the host fills the set).
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private static volatile Set<String> loadedMods = Set.of();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Called by the host with the ids of every mod it loaded. */
    public static void setLoadedMods(final Set<String> modIds) {
        loadedMods = Set.copyOf(modIds);
    }

    public boolean isLoaded(final String modId) {
        return loadedMods.contains(modId);
    }
}
