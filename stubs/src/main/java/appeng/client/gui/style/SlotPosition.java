// Stand-in for AE2's SlotPosition: where the slots of one semantic start, and how many go in a row.
package appeng.client.gui.style;

import org.jetbrains.annotations.Nullable;

public class SlotPosition extends Position {
    @Nullable
    private final Integer columns;

    public SlotPosition(@Nullable Integer left, @Nullable Integer top, @Nullable Integer right,
            @Nullable Integer bottom, @Nullable Integer columns) {
        super(left, top, right, bottom);
        this.columns = columns;
    }

    /** Slots per row (18 px apart); null means all slots in one row. */
    @Nullable
    public Integer getColumns() {
        return columns;
    }
}
