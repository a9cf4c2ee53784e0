// Stand-in for AE2's WidgetStyle: a widget's position in a style, with an optional size.
package appeng.client.gui.style;

import org.jetbrains.annotations.Nullable;

public class WidgetStyle extends Position {
    @Nullable
    private final Integer width;
    @Nullable
    private final Integer height;

    public WidgetStyle(@Nullable Integer left, @Nullable Integer top, @Nullable Integer right,
            @Nullable Integer bottom, @Nullable Integer width, @Nullable Integer height) {
        super(left, top, right, bottom);
        this.width = width;
        this.height = height;
    }

    @Nullable
    public Integer getHeight() {
        return height;
    }
}
