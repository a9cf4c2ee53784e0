// Stand-in for AE2's ScreenStyle: a loaded style document (panel size, background, images, palette, texts, widgets, slot positions).
package appeng.client.gui.style;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Serves a loaded style's parts: blitters come back as copies that callers may change, text and
 * slot maps as read-only views, and an undefined image, colour or widget throws
 * IllegalStateException.
 */
public class ScreenStyle {
    private final int width;
    private final int height;
    @Nullable
    private final Blitter background;
    private final Map<String, Blitter> images;
    private final EnumMap<PaletteColor, Color> palette;
    private final Map<String, Text> text;
    private final Map<String, WidgetStyle> widgets;
    private final Map<String, SlotPosition> slots;

    public ScreenStyle(int width, int height, @Nullable Blitter background, Map<String, Blitter> images,
            EnumMap<PaletteColor, Color> palette, Map<String, Text> text, Map<String, WidgetStyle> widgets,
            Map<String, SlotPosition> slots) {
        this.width = width;
        this.height = height;
        this.background = background;
        this.images = images;
        this.palette = palette;
        this.text = text;
        this.widgets = widgets;
        this.slots = slots;
    }

    /** Panel width: the "size" entry, else the background's source width. */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Nullable
    public Blitter getBackground() {
        return background == null ? null : background.copy();
    }

    /** A fresh copy of the named image. */
    public Blitter getImage(String id) {
        Blitter image = images.get(id);
        if (image == null) {
            throw new IllegalStateException("Style defines no image '" + id + "'");
        }
        return image.copy();
    }

    public Color getColor(PaletteColor color) {
        Color value = palette.get(color);
        if (value == null) {
            throw new IllegalStateException("Style palette defines no " + color);
        }
        return value;
    }

    /** Texts by id (insertion order). */
    public Map<String, Text> getText() {
        return Collections.unmodifiableMap(text);
    }

    public WidgetStyle getWidget(String id) {
        WidgetStyle widget = widgets.get(id);
        if (widget == null) {
            throw new IllegalStateException("Style defines no widget '" + id + "'");
        }
        return widget;
    }

    /** Slot positions by slot semantic id. */
    public Map<String, SlotPosition> getSlots() {
        return Collections.unmodifiableMap(slots);
    }
}
