// Stand-in for AE2's MenuTypeBuilder: makes a MenuType and keeps its factory, which builds the menu for a host object.
package appeng.menu.implementations;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import appeng.menu.AEBaseMenu;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import org.jetbrains.annotations.Nullable;

public final class MenuTypeBuilder<C extends AEBaseMenu, I> {
    private static final Map<MenuType<?>, MenuTypeBuilder<?, ?>> BUILT = new ConcurrentHashMap<>();

    private final MenuFactory<C, I> factory;
    private final Class<I> hostInterface;

    private MenuTypeBuilder(MenuFactory<C, I> factory, Class<I> hostInterface) {
        this.factory = factory;
        this.hostInterface = hostInterface;
    }

    public static <C extends AEBaseMenu, I> MenuTypeBuilder<C, I> create(MenuFactory<C, I> factory,
            Class<I> hostInterface) {
        return new MenuTypeBuilder<>(factory, hostInterface);
    }

    /** Makes the type without registering it (the caller registers it under {@code id}). */
    public MenuType<C> buildUnregistered(ResourceLocation id) {
        MenuType<C> type = new MenuType<>();
        BUILT.put(type, this);
        return type;
    }

    /** The builder that made {@code type}, or null for a type not made here (used by MenuOpener). */
    @Nullable
    public static MenuTypeBuilder<?, ?> of(MenuType<?> type) {
        return BUILT.get(type);
    }

    public Class<I> hostInterface() {
        return hostInterface;
    }

    /** Builds a menu for {@code host}, which must be a {@link #hostInterface()}. */
    public C createMenu(int containerId, Inventory playerInventory, Object host) {
        return factory.create(containerId, playerInventory, hostInterface.cast(host));
    }

    @FunctionalInterface
    public interface MenuFactory<C, I> {
        C create(int containerId, Inventory playerInventory, I host);
    }
}
