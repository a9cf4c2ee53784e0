// Stand-in for Minecraft's Blocks: the vanilla blocks the stand-ins need (only AIR).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /** Empty space; not registered, but it reads as minecraft:air. */
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().air()) {
        @Override
        public String getDescriptionId() {
            return "block.minecraft.air";
        }

        @Override
        public String toString() {
            return "Block{minecraft:air}";
        }
    };

    private Blocks() {
    }
}
