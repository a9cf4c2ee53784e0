// Stand-in for Minecraft's NBT Tag: a value that can be saved inside a CompoundTag or ListTag.
package net.minecraft.nbt;

public interface Tag {
    /** Type id of a compound tag (as in vanilla's getList(key, type)). */
    int TAG_COMPOUND = 10;

    Tag copy();
}
