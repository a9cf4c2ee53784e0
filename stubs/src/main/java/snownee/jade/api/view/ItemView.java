// Stand-in for Jade's ItemView: one item stack as shown in an item storage group.
package snownee.jade.api.view;

import net.minecraft.world.item.ItemStack;

public class ItemView {
    public final ItemStack item;

    public ItemView(ItemStack item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return item.toString();
    }
}
