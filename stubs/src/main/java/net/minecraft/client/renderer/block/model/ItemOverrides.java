// Stand-in for Minecraft's ItemOverrides: only the empty (no overrides) instance.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();

    protected ItemOverrides() {
    }
}
