// Stand-in for AE2's InternalInventory: a slot-based item inventory with default insert/extract rules.
package appeng.api.inventories;

import net.minecraft.world.item.ItemStack;

public interface InternalInventory {
    int size();

    ItemStack getStackInSlot(int slot);

    /** Puts the stack into the slot as it is, without any checks. */
    void setItemDirect(int slot, ItemStack stack);

    default boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    default int getSlotLimit(int slot) {
        return 64;
    }

    /** Inserts what fits into the slot and returns the rest. */
    default ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) {
            return stack;
        }
        var existing = getStackInSlot(slot);
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) {
            return stack;
        }
        var limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        var moved = Math.min(limit - existing.getCount(), stack.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            setItemDirect(slot, existing.isEmpty()
                    ? stack.copyWithCount(moved)
                    : existing.copyWithCount(existing.getCount() + moved));
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    /** Takes up to amount items out of the slot and returns them. */
    default ItemStack extractItem(int slot, int amount, boolean simulate) {
        var existing = getStackInSlot(slot);
        if (existing.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        var taken = Math.min(amount, existing.getCount());
        if (!simulate) {
            setItemDirect(slot, taken == existing.getCount()
                    ? ItemStack.EMPTY
                    : existing.copyWithCount(existing.getCount() - taken));
        }
        return existing.copyWithCount(taken);
    }
}
