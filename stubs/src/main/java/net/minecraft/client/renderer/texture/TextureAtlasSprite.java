// Stand-in for Minecraft's TextureAtlasSprite: a named sprite covering UV 0..1, plus the atlas lookup
// (a texture is "stitched" when assets/<ns>/textures/<path>.png is on the classpath).
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private static final TextureAtlasSprite MISSING = new TextureAtlasSprite(MissingTextureAtlasSprite.getLocation());
    private static final Map<ResourceLocation, TextureAtlasSprite> SPRITES = new ConcurrentHashMap<>();

    private final SpriteContents contents;

    public TextureAtlasSprite(ResourceLocation name) {
        this.contents = new SpriteContents(name);
    }

    /**
     * The sprite named {@code id} when {@code assets/<ns>/textures/<path>.png} is a classpath resource,
     * the missing sprite ({@link MissingTextureAtlasSprite#getLocation()}) otherwise. Same id, same instance.
     */
    public static TextureAtlasSprite lookup(ResourceLocation id) {
        return SPRITES.computeIfAbsent(id, key -> {
            String path = "assets/" + key.getNamespace() + "/textures/" + key.getPath() + ".png";
            return TextureAtlasSprite.class.getClassLoader().getResource(path) != null
                    ? new TextureAtlasSprite(key) : MISSING;
        });
    }

    public SpriteContents contents() {
        return contents;
    }

    public float getU0() {
        return 0.0f;
    }

    public float getU1() {
        return 1.0f;
    }

    public float getV0() {
        return 0.0f;
    }

    public float getV1() {
        return 1.0f;
    }
}
