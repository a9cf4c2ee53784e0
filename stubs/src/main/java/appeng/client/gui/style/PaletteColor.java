// Stand-in for AE2's PaletteColor: the named colours of a style palette that the mod reads.
package appeng.client.gui.style;

public enum PaletteColor {
    DEFAULT_TEXT_COLOR,
    SELECTION_COLOR
}
