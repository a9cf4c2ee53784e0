/*
 * Draws a toolbar button whose icon and tooltip are read from the process-wide NumberDisplayMode
 * on every frame, so they follow the current mode without the button storing it. A press only runs
 * the supplied callback.
 */
package io.github.ralnovex.ae2modularcells.client.gui;

import appeng.client.gui.Icon;
import appeng.client.gui.style.Blitter;
import appeng.client.gui.widgets.ITooltip;

import io.github.ralnovex.ae2modularcells.AE2ModularCells;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;

/**
 * Toolbar button showing the current {@link NumberDisplayMode}. It holds no state itself; a click
 * runs the given callback.
 */
public class DisplayModeButton extends Button implements ITooltip {

    /**
     * Maps each mode to a 16-pixel column of states.png: LETTERS at x 0, SCIENTIFIC at 16,
     * ENGINEERING at 32. The switch has no default, so a new mode constant will not compile until
     * it is given a column here.
     */
    private static Blitter iconFor(NumberDisplayMode mode) {
        return switch (mode) {
            case LETTERS -> icon(0);
            case SCIENTIFIC -> icon(16);
            case ENGINEERING -> icon(32);
        };
    }

    private final Runnable onPress;

    public DisplayModeButton(Runnable onPress) {
        super(0, 0, 16, 16, Component.empty(), btn -> onPress.run(), Button.DEFAULT_NARRATION);
        this.onPress = onPress;
    }

    /** 16x16 icon at (x,0) from states.png. */
    private static Blitter icon(int x) {
        return Blitter.texture(AE2ModularCells.makeId("textures/gui/states.png"), 256, 256).src(x, 0, 16, 16);
    }

    @Override
    public void onPress() {
        this.onPress.run();
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partial) {
        var bg = isHovered() ? Icon.TOOLBAR_BUTTON_BACKGROUND_HOVER : Icon.TOOLBAR_BUTTON_BACKGROUND;
        // The background is 18x20 and starts one pixel left of the button, so it frames the 16x16
        // icon. Its z of 2 keeps it under the icon drawn at z 3.
        bg.getBlitter()
                .dest(getX() - 1, getY(), 18, 20)
                .zOffset(2)
                .blit(guiGraphics);

        // Inactive buttons draw their icon at half opacity.
        var icon = iconFor(NumberDisplayMode.current());
        if (!this.active) {
            icon = icon.copy().opacity(0.5f);
        }
        icon.dest(getX(), getY()).zOffset(3).blit(guiGraphics);
    }

    @Override
    public List<Component> getTooltipMessage() {
        return List.of(Component.translatable("gui.ae2modularcells.display_mode.tooltip"),
                NumberDisplayMode.current().displayName());
    }

    @Override
    public Rect2i getTooltipArea() {
        // Only the 16x16 icon area triggers the tooltip, not the wider background.
        return new Rect2i(getX(), getY(), 16, 16);
    }

    @Override
    public boolean isTooltipAreaVisible() {
        return this.visible;
    }
}
