// Stand-in for AE2's AEBaseMenu: slots by semantic, quick-move, client actions and @GuiSync/slot sync from the server menu to its client copy.
package appeng.menu;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import appeng.menu.guisync.GuiSync;
import appeng.menu.slot.AppEngSlot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A menu exists twice: the server menu (its player is in a server level) and the client copy that
 * {@link MenuOpener} builds for the screen (its player is in a client level). The two are paired
 * in place of the network: {@link #broadcastChanges()} on the server menu copies its {@link GuiSync}
 * fields, changed slot stacks and carried stack to the client copy; {@link #sendClientAction} and
 * {@link #clickFromClient} on the client copy run on the server menu.
 */
public abstract class AEBaseMenu extends AbstractContainerMenu {
    private final Inventory playerInventory;
    private final Map<Slot, SlotSemantic> semanticBySlot = new HashMap<>();
    private final Map<SlotSemantic, List<Slot>> slotsBySemantic = new HashMap<>();
    private final Map<String, ClientAction<?>> clientActions = new HashMap<>();
    /** Server menu: the stacks last sent to the client copy, by slot index. */
    private final List<ItemStack> sentStacks = new ArrayList<>();
    private ItemStack sentCarried = ItemStack.EMPTY;
    @Nullable
    private AEBaseMenu clientCopy;
    @Nullable
    private AEBaseMenu serverMenu;

    public AEBaseMenu(MenuType<?> menuType, int id, Inventory playerInventory, Object host) {
        super(menuType, id);
        this.playerInventory = playerInventory;
    }

    public Player getPlayer() {
        return playerInventory.player;
    }

    public boolean isServerSide() {
        return !getPlayer().level().isClientSide();
    }

    // ===== Slots by semantic =====

    protected <T extends Slot> T addSlot(T slot, SlotSemantic semantic) {
        addSlot(slot);
        semanticBySlot.put(slot, semantic);
        slotsBySemantic.computeIfAbsent(semantic, s -> new ArrayList<>()).add(slot);
        if (slot instanceof AppEngSlot appEngSlot) {
            appEngSlot.setMenu(this);
        }
        return slot;
    }

    public List<Slot> getSlots(SlotSemantic semantic) {
        List<Slot> slots = slotsBySemantic.get(semantic);
        return slots == null ? List.of() : Collections.unmodifiableList(slots);
    }

    @Nullable
    public SlotSemantic getSlotSemantic(Slot slot) {
        return semanticBySlot.get(slot);
    }

    /** Adds the 27 main-inventory slots (inventory 9..35), then the 9 hotbar slots (0..8). */
    protected void createPlayerInventorySlots(Inventory inventory) {
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(inventory, i, 0, 0), SlotSemantics.PLAYER_INVENTORY);
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i, 0, 0), SlotSemantics.PLAYER_HOTBAR);
        }
    }

    protected boolean isPlayerSideSlot(Slot slot) {
        SlotSemantic semantic = getSlotSemantic(slot);
        return semantic != null && semantic.playerSide();
    }

    // ===== Quick move =====

    /**
     * Moves as much of the slot's stack as fits to the other side of the menu (onto slots holding
     * the same item first, then into empty ones) and takes the moved amount out of the slot.
     * Everything that can move moves at once, so this returns {@link ItemStack#EMPTY}.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot source = slots.get(index);
        ItemStack stack = source.getItem();
        if (stack.isEmpty() || !source.mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        boolean fromPlayerSide = isPlayerSideSlot(source);
        List<Slot> destinations = new ArrayList<>();
        for (Slot slot : slots) {
            if (slot != source && isValidQuickMoveDestination(slot, stack, fromPlayerSide)) {
                destinations.add(slot);
            }
        }
        ItemStack remaining = stack.copy();
        for (int pass = 0; pass < 2; pass++) {
            for (Slot destination : destinations) {
                if (remaining.isEmpty()) {
                    break;
                }
                // pass 0: slots already holding something; pass 1: empty slots
                if (destination.hasItem() == (pass == 0)) {
                    remaining = destination.safeInsert(remaining);
                }
            }
        }
        int moved = stack.getCount() - remaining.getCount();
        if (moved > 0) {
            source.remove(moved);
            source.setChanged();
        }
        return ItemStack.EMPTY;
    }

    /** A quick-move destination is on the other side and accepts the stack. */
    protected boolean isValidQuickMoveDestination(Slot slot, ItemStack stack, boolean fromPlayerSide) {
        return isPlayerSideSlot(slot) != fromPlayerSide && slot.mayPlace(stack);
    }

    // ===== Client actions =====

    protected <T> void registerClientAction(String name, Class<T> argClass, Consumer<T> handler) {
        if (clientActions.putIfAbsent(name, new ClientAction<>(argClass, handler)) != null) {
            throw new IllegalArgumentException("Duplicate client action " + name);
        }
    }

    /** On the client copy: runs the action registered under {@code name} on the paired server menu. */
    protected void sendClientAction(String name, Object arg) {
        if (serverMenu == null) {
            throw new IllegalStateException("Client action " + name + " sent from a menu with no server menu");
        }
        serverMenu.runClientAction(name, arg);
    }

    private void runClientAction(String name, Object arg) {
        ClientAction<?> action = clientActions.get(name);
        if (action == null) {
            throw new IllegalArgumentException("Unknown client action " + name);
        }
        if (getPlayer().containerMenu == this) {
            action.run(arg);
        }
    }

    private record ClientAction<T>(Class<T> argClass, Consumer<T> handler) {
        void run(Object arg) {
            handler.accept(argClass.cast(arg));
        }
    }

    // ===== Server <-> client copy =====

    /** Pairs this server menu with its client copy (done by {@link MenuOpener}). */
    public void connectClient(AEBaseMenu client) {
        this.clientCopy = client;
        client.serverMenu = this;
    }

    /** A slot click made on the client copy: runs on the server menu, which then syncs back. */
    public void clickFromClient(int slotId, int button, ClickType type) {
        AEBaseMenu target = serverMenu != null ? serverMenu : this;
        if (target.getPlayer().containerMenu != target) {
            return;
        }
        target.clicked(slotId, button, type, target.getPlayer());
        target.broadcastChanges();
    }

    /** Server menu: copies the @GuiSync fields, changed slot stacks and the carried stack to the client copy. */
    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (clientCopy == null || !isServerSide()) {
            return;
        }
        copyGuiSyncFields(clientCopy);
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (i >= sentStacks.size() || !sameStack(now, sentStacks.get(i))) {
                ItemStack sent = now.copy();
                if (i >= sentStacks.size()) {
                    sentStacks.add(sent);
                } else {
                    sentStacks.set(i, sent);
                }
                clientCopy.slots.get(i).set(sent.copy());
            }
        }
        if (!sameStack(getCarried(), sentCarried)) {
            sentCarried = getCarried().copy();
            clientCopy.setCarried(sentCarried.copy());
        }
    }

    private void copyGuiSyncFields(AEBaseMenu target) {
        try {
            for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(GuiSync.class) && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(target, field.get(this));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot sync @GuiSync fields of " + getClass().getName(), e);
        }
    }

    private static boolean sameStack(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getCount() == b.getCount() && ItemStack.isSameItemSameComponents(a, b);
    }

    /** Server menu closed: the carried stack goes back and the client copy's screen closes. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        if (clientCopy != null) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.screen instanceof MenuAccess<?> access && access.getMenu() == clientCopy) {
                minecraft.screen = null;
            }
        }
    }
}
