// Stand-in for AE2's MenuHostLocator: finds the object a menu is opened for.
package appeng.menu.locator;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public interface MenuHostLocator {
    /** The host if it is still there and is a {@code hostInterface}, else null. */
    @Nullable
    <T> T locate(Player player, Class<T> hostInterface);
}
