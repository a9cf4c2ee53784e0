// Stand-in for AE2's AppEngInternalInventory: a fixed-size stack store with a per-slot limit that reports changes to its host.
package appeng.util.inv;

import java.util.Arrays;

import appeng.api.inventories.InternalInventory;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class AppEngInternalInventory implements InternalInventory {
    @Nullable
    private final InternalInventoryHost host;
    private final ItemStack[] stacks;
    private final int maxStack;

    public AppEngInternalInventory(@Nullable InternalInventoryHost host, int size, int maxStack) {
        this.host = host;
        this.stacks = new ItemStack[size];
        Arrays.fill(this.stacks, ItemStack.EMPTY);
        this.maxStack = maxStack;
    }

    @Override
    public int size() {
        return this.stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return this.stacks[slot];
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        this.stacks[slot] = stack;
        if (this.host != null) {
            this.host.onChangeInventory(this, slot);
            this.host.saveChangedInventory(this);
        }
    }

    @Override
    public int getSlotLimit(int slot) {
        return this.maxStack;
    }
}
