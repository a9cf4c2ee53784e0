// Stand-in for Minecraft's BlockPlaceContext: who places a block item, where, and facing which way.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Player player;
    private final ItemStack stack;
    private final BlockPos pos;

    /** Placing stack (held in hand) at pos: the block next to hit's block on hit's face, or hit's block itself when it is air. */
    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.player = player;
        this.stack = stack;
        BlockPos target = hit.getBlockPos();
        this.pos = player.level().getBlockState(target).isAir() ? target : target.relative(hit.getDirection());
    }

    public BlockPos getClickedPos() {
        return pos;
    }

    /** The horizontal direction the player faces. */
    public Direction getHorizontalDirection() {
        return player.getDirection();
    }
}
