// Stand-in for Minecraft's HolderLookup: only the Provider type passed through save/load calls.
package net.minecraft.core;

public interface HolderLookup {
    /** Registry access handed to save/load code; the stand-ins need none, so it has no members. */
    interface Provider {
        Provider EMPTY = new Provider() {
        };
    }
}
