// Stand-in for AE2's SlotSemantic: what a menu slot is for (its id is the key of the style's slot positions).
package appeng.menu;

/**
 * @param id         unique id, also the key under {@code slots} in a screen style
 * @param playerSide whether the slot belongs to the player's side of the menu (quick-move goes across sides)
 */
public record SlotSemantic(String id, boolean playerSide) {
}
