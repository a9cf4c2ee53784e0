package io.github.ralnovex.ae2modularcells.common.menu;

import appeng.menu.SlotSemantic;
import appeng.menu.SlotSemantics;

/** Semantic slot identifiers on the energy-module menu. */
public final class EnergyModuleSlotSemantics {

    /** Lowest component group count supported by the menu. */
    public static final int MIN_ROWS = 4;
    /** Highest component group count supported by the menu. */
    public static final int MAX_ROWS = 12;
    /** Slots available in each component group. */
    public static final int SLOTS_PER_ROW = 12;
    /** Upper bound on the reported count. */
    public static final int MAX_REPORTED_COUNT = 64;
    /** Maximum number of physical component slots. */
    public static final int MAX_SLOT_COUNT = MAX_ROWS * SLOTS_PER_ROW;

    /**
     * One semantic per possible row, sized to MAX_ROWS so that every row count from MIN_ROWS up to
     * MAX_ROWS has one.
     */
    public static final SlotSemantic[] COMPONENTS = new SlotSemantic[MAX_ROWS];
    public static final SlotSemantic[] TITLE_ICON = new SlotSemantic[MAX_ROWS];

    static {
        for (int band = 0; band < MAX_ROWS; band++) {
            // Ids come from the row index, so rows 0 to 11 get line_slot_0 to line_slot_11.
            // Registration runs once, when the class loads.
            COMPONENTS[band] = SlotSemantics.register("ae2modularcells:line_slot_" + band, false);
            TITLE_ICON[band] = SlotSemantics.register("ae2modularcells:module_title_" + band, false);
        }
    }

    private EnergyModuleSlotSemantics() {}

    /** Returns the component semantic for a zero-based row of twelve slots. */
    public static SlotSemantic componentSemantic(int band) {
        // There is no bounds check. band must be 0 to MAX_ROWS - 1, or the array access throws.
        return COMPONENTS[band];
    }

}
