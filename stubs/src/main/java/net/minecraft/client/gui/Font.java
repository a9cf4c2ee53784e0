// Stand-in for Minecraft's Font: fixed-width text metrics (6 px per char) that records drawn text instead of rendering.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

import org.joml.Matrix4f;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;
    private final List<String> drawn = new ArrayList<>();

    public int width(String text) {
        return CHAR_WIDTH * text.length();
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** Records the text's string; returns the x after the text. */
    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        String s = text.getString();
        drawn.add(s);
        return (int) x + width(s);
    }

    /** Strings drawn through {@link #drawInBatch} since the last {@link #clearDrawn()}. */
    public List<String> drawnText() {
        return Collections.unmodifiableList(drawn);
    }

    public void clearDrawn() {
        drawn.clear();
    }

    public enum DisplayMode {
        NORMAL
    }
}
