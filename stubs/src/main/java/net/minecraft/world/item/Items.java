// Stand-in for Minecraft's Items: the vanilla items the mod names (only AIR).
package net.minecraft.world.item;

public final class Items {
    /** The empty item; not registered, but it reads as minecraft:air. */
    public static final Item AIR = new Item(new Item.Properties()) {
        @Override
        public String getDescriptionId() {
            return "block.minecraft.air";
        }

        @Override
        public String toString() {
            return "minecraft:air";
        }
    };

    private Items() {
    }
}
