// Stand-in for AE2's AEColor: only the transparent colour and its three shade variants (RGB, alpha 0).
package appeng.api.util;

public enum AEColor {
    TRANSPARENT(0x1B1B1B, 0x7B7B7B, 0xFFFFFF);

    public final int blackVariant;
    public final int mediumVariant;
    public final int whiteVariant;

    AEColor(int blackVariant, int mediumVariant, int whiteVariant) {
        this.blackVariant = blackVariant;
        this.mediumVariant = mediumVariant;
        this.whiteVariant = whiteVariant;
    }
}
