// Stand-in for AE2's TooltipBuilder: collects tooltip lines.
package appeng.api.integrations.igtooltip;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface TooltipBuilder {
    void addLine(Component line, ResourceLocation id);
}
