// Stand-in for NeoForge's IItemHandler: a slotted item inventory exposed as a capability.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** @return the remainder that was not inserted (empty if everything fit). */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** @return the extracted stack (empty if nothing). */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
