// Stand-in for Minecraft's LevelAccessor: the level view handed to updateShape.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockAndTintGetter {
}
