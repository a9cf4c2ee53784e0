// Stand-in for AE2's WidgetContainer: a screen's style-positioned widgets by id (only scrollbars here).
package appeng.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.style.WidgetStyle;
import appeng.client.gui.widgets.Scrollbar;

import net.minecraft.client.renderer.Rect2i;

public class WidgetContainer {
    private final ScreenStyle style;
    private final Map<String, Scrollbar> scrollbars = new LinkedHashMap<>();

    public WidgetContainer(ScreenStyle style) {
        this.style = style;
    }

    /** Adds a scrollbar placed by the style's widget entry {@code id} (which must exist). */
    public Scrollbar addScrollBar(String id, Scrollbar.Style scrollbarStyle) {
        style.getWidget(id);
        Scrollbar scrollbar = new Scrollbar(scrollbarStyle);
        if (scrollbars.putIfAbsent(id, scrollbar) != null) {
            throw new IllegalStateException("Duplicate widget id " + id);
        }
        return scrollbar;
    }

    /** Places every widget from its style entry; {@code bounds} is the panel (0, 0, width, height). */
    public void populateScreen(Rect2i bounds) {
        for (Map.Entry<String, Scrollbar> e : scrollbars.entrySet()) {
            WidgetStyle widgetStyle = style.getWidget(e.getKey());
            e.getValue().setPosition(widgetStyle.resolve(bounds));
            if (widgetStyle.getHeight() != null) {
                e.getValue().setHeight(widgetStyle.getHeight());
            }
        }
    }

    /** Offers a mouse wheel turn to the scrollbars; true once one scrolled. */
    public boolean onMouseWheel(double delta) {
        for (Scrollbar scrollbar : scrollbars.values()) {
            if (scrollbar.onMouseWheel(delta)) {
                return true;
            }
        }
        return false;
    }
}
