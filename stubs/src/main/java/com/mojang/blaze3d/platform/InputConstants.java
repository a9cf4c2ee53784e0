// Stand-in for Mojang's InputConstants: the mouse button ids.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int MOUSE_BUTTON_RIGHT = 1;

    private InputConstants() {
    }
}
