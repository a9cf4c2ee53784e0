// Stand-in for Minecraft's Style: here only the font a text is drawn with.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps only a font, unlike Minecraft's Style, which also carries colour, bold, italic and events.
 */
public final class Style {
    public static final Style EMPTY = new Style(null);

    @Nullable
    private final ResourceLocation font;

    private Style(@Nullable ResourceLocation font) {
        this.font = font;
    }

    public Style withFont(@Nullable ResourceLocation font) {
        return new Style(font);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Style other && Objects.equals(font, other.font));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(font);
    }

    @Override
    public String toString() {
        return "Style{font=" + font + "}";
    }
}
