// Stand-in for AE2's Blitter: draws (records) a rectangle of a texture; the fluent setters change this blitter and return it.
package appeng.client.gui.style;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps a source rectangle of a texture and a destination, and draws that region through
 * GuiGraphics when blit is called.
 */
public final class Blitter {
    private final ResourceLocation texture;
    private final int referenceWidth;
    private final int referenceHeight;
    private int srcX;
    private int srcY;
    private int srcWidth;
    private int srcHeight;
    private int destX;
    private int destY;
    private int destWidth = -1;
    private int destHeight = -1;
    private int zOffset;
    private float opacity = 1.0F;

    private Blitter(ResourceLocation texture, int referenceWidth, int referenceHeight) {
        this.texture = texture;
        this.referenceWidth = referenceWidth;
        this.referenceHeight = referenceHeight;
        this.srcWidth = referenceWidth;
        this.srcHeight = referenceHeight;
    }

    /** A blitter over the whole texture, which is {@code referenceWidth x referenceHeight} pixels. */
    public static Blitter texture(ResourceLocation texture, int referenceWidth, int referenceHeight) {
        return new Blitter(texture, referenceWidth, referenceHeight);
    }

    public Blitter copy() {
        Blitter copy = new Blitter(texture, referenceWidth, referenceHeight);
        copy.srcX = srcX;
        copy.srcY = srcY;
        copy.srcWidth = srcWidth;
        copy.srcHeight = srcHeight;
        copy.destX = destX;
        copy.destY = destY;
        copy.destWidth = destWidth;
        copy.destHeight = destHeight;
        copy.zOffset = zOffset;
        copy.opacity = opacity;
        return copy;
    }

    public Blitter src(int x, int y, int width, int height) {
        this.srcX = x;
        this.srcY = y;
        this.srcWidth = width;
        this.srcHeight = height;
        return this;
    }

    /** Draws at (x, y) at the source size. */
    public Blitter dest(int x, int y) {
        return dest(x, y, -1, -1);
    }

    public Blitter dest(int x, int y, int width, int height) {
        this.destX = x;
        this.destY = y;
        this.destWidth = width;
        this.destHeight = height;
        return this;
    }

    public Blitter zOffset(int zOffset) {
        this.zOffset = zOffset;
        return this;
    }

    public Blitter opacity(float opacity) {
        this.opacity = opacity;
        return this;
    }

    public void blit(GuiGraphics guiGraphics) {
        // Opacity and zOffset are only stored and copied here, while AE2's Blitter applies them
        // when it draws.
        guiGraphics.blit(texture, destX, destY, destWidth < 0 ? srcWidth : destWidth,
                destHeight < 0 ? srcHeight : destHeight, srcX, srcY, srcWidth, srcHeight);
    }

    public int getSrcX() {
        return srcX;
    }

    public int getSrcY() {
        return srcY;
    }

    public int getSrcWidth() {
        return srcWidth;
    }

    public int getSrcHeight() {
        return srcHeight;
    }
}
