// Stand-in for Minecraft's client singleton: holds the font, the open screen and the block atlas lookup.
package net.minecraft.client;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Font font = new Font();
    /** The open screen, or null when none is open. */
    public Screen screen;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Sprite lookup for an atlas; every atlas resolves through {@link TextureAtlasSprite#lookup}. */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return TextureAtlasSprite::lookup;
    }
}
