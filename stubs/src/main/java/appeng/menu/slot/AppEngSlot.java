// Stand-in for AE2's AppEngSlot: a menu slot over one slot of an InternalInventory.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;
import appeng.menu.AEBaseMenu;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class AppEngSlot extends Slot {
    private final InternalInventory inventory;
    private final int invSlot;
    @Nullable
    private AEBaseMenu menu;
    private boolean hideAmount;

    public AppEngSlot(InternalInventory inventory, int invSlot) {
        super(invSlot, 0, 0);
        this.inventory = inventory;
        this.invSlot = invSlot;
    }

    /** The menu this slot was added to (set by {@link AEBaseMenu#addSlot(Slot, appeng.menu.SlotSemantic)}). */
    public AEBaseMenu getMenu() {
        if (menu == null) {
            throw new IllegalStateException("Slot is not part of a menu yet");
        }
        return menu;
    }

    public void setMenu(AEBaseMenu menu) {
        this.menu = menu;
    }

    /** Whether screens leave out the stack count when drawing the item. */
    public boolean isHideAmount() {
        return hideAmount;
    }

    public void setHideAmount(boolean hideAmount) {
        this.hideAmount = hideAmount;
    }

    @Override
    public ItemStack getItem() {
        return inventory.getStackInSlot(invSlot);
    }

    @Override
    public void set(ItemStack stack) {
        inventory.setItemDirect(invSlot, stack);
        setChanged();
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && inventory.isItemValid(invSlot, stack);
    }

    @Override
    public boolean mayPickup(Player player) {
        return !inventory.extractItem(invSlot, 1, true).isEmpty();
    }

    @Override
    public int getMaxStackSize() {
        return inventory.getSlotLimit(invSlot);
    }

    @Override
    public ItemStack remove(int amount) {
        ItemStack taken = inventory.extractItem(invSlot, amount, false);
        if (!taken.isEmpty()) {
            setChanged();
        }
        return taken;
    }
}
