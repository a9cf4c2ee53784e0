// Stand-in for AE2's InternalInventoryHost: told when an AppEngInternalInventory changes.
package appeng.util.inv;

public interface InternalInventoryHost {
    void saveChangedInventory(AppEngInternalInventory inv);

    void onChangeInventory(AppEngInternalInventory inv, int slot);
}
