// Stand-in for AE2's ITooltip: a screen element that shows tooltip lines when the mouse is over its area.
package appeng.client.gui.widgets;

import java.util.List;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;

public interface ITooltip {
    List<Component> getTooltipMessage();

    /** The area (screen coordinates) that shows the tooltip. */
    Rect2i getTooltipArea();

    boolean isTooltipAreaVisible();
}
