// Stand-in for AE2's TooltipContext: what a body provider gets besides the block entity.
package appeng.api.integrations.igtooltip;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public record TooltipContext(CompoundTag serverData, Player player) {
}
