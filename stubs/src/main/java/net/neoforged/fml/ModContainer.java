// Stand-in for FML's ModContainer: the loaded mod handed to a @Mod constructor.
package net.neoforged.fml;

public class ModContainer {
    private final String modId;

    public ModContainer(final String modId) {
        this.modId = modId;
    }
}
