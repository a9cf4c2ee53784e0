// Stand-in for AE2's Position: a point anchored to the left/right and top/bottom edges of a rectangle.
package appeng.client.gui.style;

import appeng.client.Point;

import net.minecraft.client.renderer.Rect2i;

import org.jetbrains.annotations.Nullable;

public class Position {
    @Nullable
    private final Integer left;
    @Nullable
    private final Integer top;
    @Nullable
    private final Integer right;
    @Nullable
    private final Integer bottom;

    public Position(@Nullable Integer left, @Nullable Integer top, @Nullable Integer right, @Nullable Integer bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * x = bounds.x + left, else bounds.x + bounds.width - right, else bounds.x; y likewise with
     * top / bottom.
     */
    public Point resolve(Rect2i bounds) {
        int x = bounds.getX();
        if (left != null) {
            x += left;
        } else if (right != null) {
            x += bounds.getWidth() - right;
        }
        int y = bounds.getY();
        if (top != null) {
            y += top;
        } else if (bottom != null) {
            y += bounds.getHeight() - bottom;
        }
        return new Point(x, y);
    }
}
