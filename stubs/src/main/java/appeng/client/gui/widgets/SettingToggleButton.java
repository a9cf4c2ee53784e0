// Stand-in for AE2's SettingToggleButton: a toolbar button showing one value of a setting; a click asks its handler to move to the next value.
package appeng.client.gui.widgets;

import java.util.ArrayList;
import java.util.List;

import appeng.api.config.Setting;
import appeng.client.gui.Icon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class SettingToggleButton<T extends Enum<T>> extends Button {
    private final Setting<T> setting;
    private final IHandler<SettingToggleButton<T>> handler;
    private T currentValue;

    public SettingToggleButton(Setting<T> setting, T value, IHandler<SettingToggleButton<T>> onPress) {
        super(0, 0, 16, 16, Component.literal(setting.getName()), button -> {
        }, DEFAULT_NARRATION);
        this.setting = setting;
        this.currentValue = value;
        this.handler = onPress;
    }

    /** A click (left button) hands the button to the handler, forwards. */
    @Override
    public void onPress() {
        handler.handle(this, false);
    }

    public void set(T value) {
        this.currentValue = value;
    }

    /** The value after (or before) the current one, wrapping around. */
    public T getNextValue(boolean backwards) {
        List<T> values = new ArrayList<>(setting.getValues());
        int count = values.size();
        int index = values.indexOf(currentValue);
        return values.get(Math.floorMod(index + (backwards ? -1 : 1), count));
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Icon background = isHovered() ? Icon.TOOLBAR_BUTTON_BACKGROUND_HOVER : Icon.TOOLBAR_BUTTON_BACKGROUND;
        background.getBlitter().dest(getX() - 1, getY(), 18, 20).blit(guiGraphics);
    }

    @FunctionalInterface
    public interface IHandler<B extends SettingToggleButton<?>> {
        void handle(B button, boolean backwards);
    }
}
