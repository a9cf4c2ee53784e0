// Stand-in for Minecraft's ClickType: the kinds of container click the stand-in menus handle.
package net.minecraft.world.inventory;

public enum ClickType {
    /** Left/right click: pick up, place or swap with the carried stack. */
    PICKUP,
    /** Shift-click: move the slot's stack to the other side of the menu. */
    QUICK_MOVE
}
