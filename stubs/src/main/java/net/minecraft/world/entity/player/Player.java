// Stand-in for Minecraft's Player: a named player in a level that places, uses and breaks blocks as vanilla does.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class Player extends Entity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private ItemStack offhand = ItemStack.EMPTY;
    private boolean shiftKeyDown;
    private boolean holdingCorrectTool = true;
    private final List<Component> messages = new ArrayList<>();
    private final List<ItemStack> dropped = new ArrayList<>();
    /** The open menu, or null when none is open. */
    @Nullable
    public AbstractContainerMenu containerMenu;

    public Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** Sneaking: the "secondary use" of blocks and items. */
    public boolean isSecondaryUseActive() {
        return shiftKeyDown;
    }

    /** Whether the player counts as holding a pickaxe (the tool blocks that need one ask for); true by default. */
    public void setHoldingCorrectTool(boolean holdingCorrectTool) {
        this.holdingCorrectTool = holdingCorrectTool;
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return holdingCorrectTool || !state.requiresCorrectToolForDrops();
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(inventory.selected, stack);
        } else {
            offhand = stack;
        }
    }

    /** Records the message (see messages()). */
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    /** Every message shown to the player, in order. */
    public List<Component> messages() {
        return messages;
    }

    /** Throws stack out of the inventory: recorded in dropped(); false for an empty stack. */
    public boolean drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return false;
        }
        dropped.add(stack);
        return true;
    }

    /** Every stack the player dropped, in order. */
    public List<ItemStack> dropped() {
        return dropped;
    }

    /** Closes the open menu (its removed(player) runs first). */
    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
        }
        containerMenu = null;
    }

    // Acting in the world as a player would.

    /**
     * Places the main-hand BlockItem at pos (which must be air): the state comes from the block's
     * getStateForPlacement, is set with flags 3, and the held stack shrinks by one. Returns whether it was placed.
     */
    public boolean placeBlock(BlockPos pos) {
        ItemStack stack = getMainHandItem();
        if (!(stack.getItem() instanceof BlockItem blockItem) || !level().getBlockState(pos).isAir()) {
            return false;
        }
        BlockPlaceContext context = new BlockPlaceContext(this, InteractionHand.MAIN_HAND, stack, new BlockHitResult(pos, Direction.UP));
        BlockState state = blockItem.getBlock().getStateForPlacement(context);
        if (state == null || !level().setBlock(context.getClickedPos(), state, 3)) {
            return false;
        }
        stack.shrink(1);
        return true;
    }

    /**
     * Uses the main-hand stack on the block at pos, face: the block's useItemOn, and when that passes to the
     * default interaction, its useWithoutItem. (Item use and vanilla's sneak bypass are not modelled.)
     */
    public InteractionResult useItemOn(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(pos.immutable(), face);
        BlockState state = level().getBlockState(pos);
        ItemInteractionResult itemResult = state.useItemOn(getMainHandItem(), level(), this, InteractionHand.MAIN_HAND, hit);
        if (itemResult != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            return itemResult.result();
        }
        return state.useWithoutItem(level(), this, hit);
    }

    /** Breaks the block at pos as this player (drops go to the level's drops()). */
    public boolean breakBlock(BlockPos pos) {
        return level().destroyBlock(pos, true, this);
    }
}
