// Stand-in for Minecraft's Slot: one slot of a menu, here over the player's Inventory (vanilla: any Container); AE2's AppEngSlot overrides the storage methods.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class Slot {
    @Nullable
    private final Inventory container;
    private final int slot;
    /** Index of this slot in its menu's {@code slots}; set by {@link AbstractContainerMenu#addSlot}. */
    public int index;
    /** Position relative to the screen's panel (not final: screens move slots). */
    public int x;
    public int y;

    public Slot(Inventory container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    /** For subclasses that keep their own storage and override the storage methods. */
    protected Slot(int slot, int x, int y) {
        this.container = null;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setChanged() {
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public int getMaxStackSize() {
        return 99;
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    /** Takes up to {@code amount} items out of the slot and returns them. */
    public ItemStack remove(int amount) {
        ItemStack stored = container.getItem(slot);
        if (stored.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stored.split(amount);
        container.setItem(slot, stored.isEmpty() ? ItemStack.EMPTY : stored);
        setChanged();
        return taken;
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    /** Takes {@code min(count, decrement)} items when the player may pick them up. */
    public ItemStack safeTake(int count, int decrement, Player player) {
        if (!mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = remove(Math.min(count, decrement));
        if (!taken.isEmpty()) {
            onTake(player, taken);
        }
        return taken;
    }

    public ItemStack safeInsert(ItemStack stack) {
        return safeInsert(stack, stack.getCount());
    }

    /** Puts up to {@code amount} of {@code stack} into the slot; returns what is left of it. */
    public ItemStack safeInsert(ItemStack stack, int amount) {
        if (stack.isEmpty() || !mayPlace(stack)) {
            return stack;
        }
        ItemStack existing = getItem();
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) {
            return stack;
        }
        int moved = Math.min(Math.min(amount, stack.getCount()), getMaxStackSize(stack) - existing.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (existing.isEmpty()) {
            set(stack.split(moved));
        } else {
            stack.shrink(moved);
            existing.grow(moved);
            set(existing);
        }
        return stack;
    }
}
