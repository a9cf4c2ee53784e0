// Stand-in for AE2's Icon: named pictures in AE2's GUI icon sheet (only the toolbar button backgrounds).
package appeng.client.gui;

import appeng.client.gui.style.Blitter;

import net.minecraft.resources.ResourceLocation;

public enum Icon {
    TOOLBAR_BUTTON_BACKGROUND(176, 128),
    TOOLBAR_BUTTON_BACKGROUND_HOVER(194, 128);

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("ae2", "textures/guis/states.png");

    private final int x;
    private final int y;

    Icon(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** A new 18 x 20 blitter of this icon. */
    public Blitter getBlitter() {
        return Blitter.texture(TEXTURE, 256, 256).src(x, y, 18, 20);
    }
}
