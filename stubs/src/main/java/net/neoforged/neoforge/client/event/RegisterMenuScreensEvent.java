// Stand-in for NeoForge's RegisterMenuScreensEvent: client mod-bus event binding menu types to screen constructors.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

public class RegisterMenuScreensEvent extends Event {
    public RegisterMenuScreensEvent() {
    }

    /** Forwards to {@link MenuScreens#register}, which keeps the constructor for the menu type. */
    public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            final MenuType<? extends M> type, final MenuScreens.ScreenConstructor<M, U> constructor) {
        MenuScreens.register(type, constructor);
    }
}
