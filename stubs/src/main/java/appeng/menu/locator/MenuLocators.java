// Stand-in for AE2's MenuLocators: makes locators for menu hosts (only block entities here).
package appeng.menu.locator;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public final class MenuLocators {
    private MenuLocators() {
    }

    public static MenuHostLocator forBlockEntity(BlockEntity blockEntity) {
        return new BlockEntityLocator(blockEntity);
    }

    /**
     * Holds the block entity itself; AE2 keeps its position instead.
     */
    private record BlockEntityLocator(BlockEntity blockEntity) implements MenuHostLocator {
        @Override
        @Nullable
        public <T> T locate(Player player, Class<T> hostInterface) {
            if (blockEntity.isRemoved() || !hostInterface.isInstance(blockEntity)) {
                return null;
            }
            return hostInterface.cast(blockEntity);
        }
    }
}
