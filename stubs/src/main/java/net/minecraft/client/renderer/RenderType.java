// Stand-in for Minecraft's RenderType: a named render layer (CUTOUT, and text layers cached per texture).
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    public static final RenderType CUTOUT = new RenderType("cutout");
    private static final Map<ResourceLocation, RenderType> TEXT = new ConcurrentHashMap<>();

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    /** The text layer for a texture; the same instance for the same id. */
    public static RenderType text(ResourceLocation texture) {
        return TEXT.computeIfAbsent(texture, t -> new RenderType("text[" + t + "]"));
    }

    @Override
    public String toString() {
        return name;
    }
}
