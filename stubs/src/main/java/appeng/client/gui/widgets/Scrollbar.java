// Stand-in for AE2's Scrollbar: a vertical scroll position clamped to a range; the mouse wheel moves it by one.
package appeng.client.gui.widgets;

import appeng.client.Point;

public class Scrollbar {
    public static final Style BIG = Style.BIG;

    private int x;
    private int y;
    private int height = 16;
    private int minScroll;
    private int maxScroll;
    private int currentScroll;

    /** The style only changes how the handle would be drawn. */
    public Scrollbar(Style style) {
    }

    /** Position relative to the panel (set from the style's widget entry). */
    public void setPosition(Point position) {
        this.x = position.getX();
        this.y = position.getY();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Sets the range (the page size only matters for drawing the handle) and pulls the current scroll into it. */
    public void setRange(int min, int max, int pageSize) {
        this.minScroll = min;
        this.maxScroll = Math.max(min, max);
        setCurrentScroll(currentScroll);
    }

    public int getCurrentScroll() {
        return currentScroll;
    }

    public void setCurrentScroll(int scroll) {
        this.currentScroll = Math.max(minScroll, Math.min(scroll, maxScroll));
    }

    /** Wheel up (delta > 0) scrolls up by one; true when the scroll changed. */
    public boolean onMouseWheel(double delta) {
        int before = currentScroll;
        setCurrentScroll(currentScroll - (int) Math.signum(delta));
        return currentScroll != before;
    }

    public enum Style {
        BIG
    }
}
