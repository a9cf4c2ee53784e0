// Stand-in for Minecraft's BlockEntityTicker: per-tick work of a block entity.
package net.minecraft.world.level.block.entity;

public interface BlockEntityTicker<T extends BlockEntity> {
}
