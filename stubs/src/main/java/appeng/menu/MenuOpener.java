// Stand-in for AE2's MenuOpener: opens a menu for a host on the server and, as the integrated client, its client copy and screen.
package appeng.menu;

import java.util.ArrayList;
import java.util.List;

import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuHostLocator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * {@link #open} does what the server and the client do when a menu opens:
 * <ol>
 * <li>the server menu is built by the type's factory for the located host and becomes the
 * player's {@code containerMenu} (an open menu is closed first);</li>
 * <li>the client copy is built by the same factory for the same host, for a client-side copy of
 * the player (its level is client side, so the copy's {@code isServerSide()} is false, and it has
 * its own inventory, filled by the sync);</li>
 * <li>the two are paired and the server menu sends everything once ({@code broadcastChanges});</li>
 * <li>the screen is made by the constructor registered for the type (RegisterMenuScreensEvent),
 * initialised at {@value #SCREEN_WIDTH} x {@value #SCREEN_HEIGHT} and put in
 * {@code Minecraft.getInstance().screen}.</li>
 * </ol>
 * While a menu is open, every server tick ({@code ServerTickEvent.Post}) runs its
 * {@code broadcastChanges}, as the server player's tick does.
 */
public final class MenuOpener {
    public static final int SCREEN_WIDTH = 427;
    public static final int SCREEN_HEIGHT = 240;

    private static final Level CLIENT_LEVEL = new ClientSideLevel();
    private static final List<AEBaseMenu> OPEN = new ArrayList<>();
    private static int nextContainerId = 1;
    private static boolean tickListenerAdded;

    private MenuOpener() {
    }

    /** Opens the menu for the host the locator finds; false if it finds none or the type was not built by MenuTypeBuilder. */
    public static boolean open(MenuType<?> type, Player player, MenuHostLocator locator) {
        MenuTypeBuilder<?, ?> builder = MenuTypeBuilder.of(type);
        if (builder == null) {
            return false;
        }
        Object host = locator.locate(player, builder.hostInterface());
        if (host == null) {
            return false;
        }
        if (player.containerMenu != null) {
            player.closeContainer();
        }
        int containerId = nextContainerId;
        nextContainerId = nextContainerId % 100 + 1;

        AEBaseMenu serverMenu = builder.createMenu(containerId, player.getInventory(), host);
        player.containerMenu = serverMenu;
        trackForTicks(serverMenu);

        Player clientPlayer = new Player(CLIENT_LEVEL, player.getName().getString());
        AEBaseMenu clientMenu = builder.createMenu(containerId, clientPlayer.getInventory(), host);
        serverMenu.connectClient(clientMenu);
        serverMenu.broadcastChanges();

        @SuppressWarnings({"unchecked", "rawtypes"})
        MenuScreens.ScreenConstructor<AbstractContainerMenu, ?> constructor =
                (MenuScreens.ScreenConstructor) MenuScreens.getConstructor(type);
        if (constructor != null) {
            Screen screen = constructor.create(clientMenu, clientPlayer.getInventory(), title(host));
            Minecraft minecraft = Minecraft.getInstance();
            screen.init(minecraft, SCREEN_WIDTH, SCREEN_HEIGHT);
            minecraft.screen = screen;
        }
        return true;
    }

    /** A block entity host's block name; nothing for other hosts. */
    private static Component title(Object host) {
        if (host instanceof BlockEntity blockEntity) {
            return blockEntity.getBlockState().getBlock().getName();
        }
        return Component.empty();
    }

    private static synchronized void trackForTicks(AEBaseMenu menu) {
        OPEN.add(menu);
        if (!tickListenerAdded) {
            tickListenerAdded = true;
            NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> broadcastOpenMenus());
        }
    }

    /** Broadcasts every still-open server menu; forgets the closed ones. */
    private static synchronized void broadcastOpenMenus() {
        for (AEBaseMenu menu : List.copyOf(OPEN)) {
            if (menu.getPlayer().containerMenu != menu) {
                OPEN.remove(menu);
            } else {
                menu.broadcastChanges();
            }
        }
    }

    /** The client's level: empty, client side (only its side matters to the client copies). */
    private static final class ClientSideLevel extends Level {
        ClientSideLevel() {
            super(true, Level.OVERWORLD);
        }

        @Override
        public void scheduleTick(BlockPos pos, Block block, int delay) {
        }
    }
}
