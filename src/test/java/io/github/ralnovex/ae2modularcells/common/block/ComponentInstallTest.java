/*
 * Checks how cell components are installed into the modules of a formed energy structure, and how
 * they raise its capacity and transfer rate. A component goes in when the player sneak-uses a held
 * stack on a structure block, or through item-handler insertion as a hopper does it, and each slot
 * takes one component. When every slot is taken, a held component replaces a lower component of
 * its own kind first, otherwise one of equal magnitude of the other kind. The removed component
 * goes to the player's inventory or, when that is full, is dropped. Non-components, plain uses and
 * unformed modules install nothing. All tests share one game, booted once with an extra mod that
 * registers a core item.
 */
package io.github.ralnovex.ae2modularcells.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInHost;

class ComponentInstallTest {
    private static final String C1K = "ae2:cell_component_1k";
    private static final String C4K = "ae2:cell_component_4k";
    /** Transfer-only, same magnitude as C4K (the built-in catalogue lists AppliedFlux's cores). */
    private static final String CORE4K = "appflux:core_4k";

    private static TestGame game;

    /** An AppliedFlux beside the mod, registering the one core the tests install. */
    @Mod("appflux")
    public static final class AppFlux {
        /**
         * A mod entry point taking its bus and container. It registers the core item so that
         * TestGame.item(CORE4K) resolves.
         */
        public AppFlux(IEventBus modBus, ModContainer container) {
            modBus.addListener((RegisterEvent event) -> event.register(Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath("appflux", "core_4k"), () -> new Item(new Item.Properties())));
        }
    }

    @BeforeAll
    static void boot() throws IOException {
        // The addon joins the host's boot, so the host boots here, in a fresh game directory.
        System.setProperty("standin.gameDir", Files.createTempDirectory("ae2modularcells-game").toString());
        // The extra mod class is handed to the boot so its registration runs with the addon's.
        StandInHost.boot(AppFlux.class);
        game = TestGame.get();
    }

    @Test
    void sneakUseAndHopperInstallComponentsAndRaiseTheCapacity() {
        var core = formCube(new BlockPos(0, 64, 0));
        // The formed structure's capacity with no components installed; each assertion below adds
        // to it.
        long before = core.stats().totalCapacity();

        // A stack of three, so a count of two afterwards shows exactly one component was taken.
        var held = stack(C4K, 3);
        assertEquals(InteractionResult.SUCCESS, sneakUse(held, new BlockPos(2, 66, 2)));
        assertEquals(2, held.getCount());
        // The message names the item by its translation key.
        assertEquals("Installed item.ae2.cell_component_4k", lastMessage());
        // The handler is asked for at a member other than the block that was used. Its slot 0
        // holds the component just installed.
        var handler = handler(new BlockPos(1, 65, 2));
        assertSame(TestGame.item(C4K), handler.getStackInSlot(0).getItem());
        // A basic module: (200000 + 4096 × 0.2) × (1 + 2.0 × 1) = 602458, 402458 above its base.
        assertEquals(before + 402_458, core.stats().totalCapacity());
        // The AE power maximum follows the stats, so both readings of capacity move together.
        assertEquals(before + 402_458, core.getAEMaxPower());

        // (200000 + 1024 × 0.2) × 3 = 600614.
        assertTrue(hopper(handler, stack(C1K, 1)).isEmpty());
        assertSame(TestGame.item(C1K), handler.getStackInSlot(1).getItem());
        // Both increments add up: 402,458 for the 4k plus 400,614 for the 1k.
        assertEquals(before + 402_458 + 400_614, core.stats().totalCapacity());
    }

    @Test
    void aFullStructureReplacesLowerSameKindThenEqualOtherKindElseNothing() {
        var core = formCube(new BlockPos(10, 64, 0));
        var handler = handler(new BlockPos(10, 64, 0));
        // Fills every slot: slot 20 gets the only 1k, slot 5 the only core and the rest 4k. The
        // structure has no free slot, one lower component of the 4k's kind and one equal component
        // of the core's kind.
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            handler.insertItem(slot, stack(slot == 20 ? C1K : slot == 5 ? CORE4K : C4K, 1), false);
        }
        var pos = new BlockPos(11, 65, 1);
        // An empty inventory gives the replaced 1k somewhere to go.
        game.player.getInventory().items.replaceAll(s -> ItemStack.EMPTY);

        // Lower of the same kind before equal of the other: the 1k makes way, into the player's inventory.
        long capacity = core.stats().totalCapacity();
        var held = stack(C4K, 2);
        assertEquals(InteractionResult.SUCCESS, sneakUse(held, pos));
        assertEquals("Installed item.ae2.cell_component_4k, replacing item.ae2.cell_component_1k", lastMessage());
        assertSame(TestGame.item(C4K), handler.getStackInSlot(20).getItem());
        assertTrue(game.player.getInventory().items.stream().anyMatch(s -> s.getItem() == TestGame.item(C1K)));
        // The 4k's 402,458 comes in and the 1k's 400,614 goes out.
        assertEquals(capacity + 402_458 - 400_614, core.stats().totalCapacity());

        // Equal magnitude of the other kind: the first 4k gives way; a full inventory drops it.
        game.player.getInventory().items.replaceAll(s -> stack(C1K, 64));
        long rate = core.stats().summedModuleRate();
        capacity = core.stats().totalCapacity();
        // The core replaces the first 4k in slot order, in slot 0; slot 5 already holds a core.
        assertEquals(InteractionResult.SUCCESS, sneakUse(stack(CORE4K, 2), pos));
        assertEquals("Installed item.appflux.core_4k, replacing item.ae2.cell_component_4k", lastMessage());
        assertSame(TestGame.item(CORE4K), handler.getStackInSlot(0).getItem());
        assertSame(TestGame.item(C4K), game.player.dropped().get(game.player.dropped().size() - 1).getItem());
        // Only the 4k's capacity is lost, because the transfer-only core adds none.
        assertEquals(capacity - 402_458, core.stats().totalCapacity());
        // (1000 + 4096 × 0.0001) × (1 + 0.1 × 1) = 1100.45, rounded 1100.
        assertEquals(rate + 100, core.stats().summedModuleRate());

        // Nothing lower of its kind, nothing equal of the other: no target, nothing changes.
        held = stack(C1K, 1);
        // A 1k is lowest of its kind and matches no core magnitude, so the block passes the use on
        // and consumes nothing.
        assertEquals(ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION, blockUse(held, pos, true));
        assertEquals("No module can take this component", lastMessage());
        assertEquals(1, held.getCount());
        assertEquals(capacity - 402_458, core.stats().totalCapacity());
        assertSame(TestGame.item(CORE4K), handler.getStackInSlot(0).getItem());
        // Clears the 1k stacks so they do not carry into other tests that share this game.
        game.player.getInventory().items.replaceAll(s -> ItemStack.EMPTY);
    }

    @Test
    void nonComponentsPlainUsesAndUnformedModulesAreRefused() {
        var origin = new BlockPos(20, 64, 0);
        var core = formCube(origin);
        var handler = handler(origin);
        long capacity = core.stats().totalCapacity();
        // The message count taken here shows that the refused uses below send nothing.
        int messages = game.player.messages().size();

        // Each passes on to the plain use (the terminal) without installing anything.
        var pass = ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        var block = stack("blank_energy_unit", 1);
        assertEquals(pass, blockUse(block, origin, true));
        var component = stack(C4K, 1);
        // Without sneaking, even a real component passes to the plain use.
        assertEquals(pass, blockUse(component, origin, false));
        assertEquals(1, block.getCount());
        assertEquals(1, component.getCount());
        assertEquals(messages, game.player.messages().size());

        // A non-component comes back as the same stack instance, untouched.
        assertSame(block, handler.insertItem(0, block, false));
        assertFalse(handler.isItemValid(0, block));
        // Simulating two components into a slot limited to one leaves one over, and the slot stays
        // empty.
        assertEquals(1, handler.insertItem(0, stack(C4K, 2), true).getCount());
        assertTrue(handler.getStackInSlot(0).isEmpty());
        assertEquals(1, handler.insertItem(0, stack(C4K, 2), false).getCount());
        assertEquals(1, handler.getStackInSlot(0).getCount());
        // Extraction gives nothing, so a component stays in its slot once installed.
        assertTrue(handler.extractItem(0, 1, false).isEmpty());
        assertEquals(1, handler.getStackInSlot(0).getCount());
        assertEquals(1, handler.getSlotLimit(0));
        // Only the one 4k really inserted has raised the capacity.
        assertEquals(capacity + 402_458, core.stats().totalCapacity());

        // Far from every cube here, so this module stays unformed.
        var lone = new BlockPos(30, 64, 0);
        game.place("basic_energy_cell_module", lone);
        game.tick(3);
        assertEquals(pass, blockUse(component, lone, true));
        assertEquals(1, component.getCount());
        var loneHandler = handler(lone);
        // An unformed module's handler refuses components as well as the sneak-use does.
        assertEquals(1, loneHandler.insertItem(0, component, false).getCount());
        assertFalse(loneHandler.isItemValid(0, component));
        assertTrue(loneHandler.getStackInSlot(0).isEmpty());
    }

    /** Builds a formed 3×3×3 basic structure at origin; returns its core (the module at origin). */
    private static EnergyCellModuleBlockEntity formCube(BlockPos origin) {
        game.cube("basic_energy_cell_module", origin, 3);
        game.tick(3);
        var core = (EnergyCellModuleBlockEntity) game.level.getBlockEntity(origin);
        assertTrue(core.isFormed());
        return core;
    }

    private static IItemHandler handler(BlockPos pos) {
        return game.level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
    }

    /** Offers the stack to each slot in turn, as a hopper does; returns what is left. */
    private static ItemStack hopper(IItemHandler handler, ItemStack stack) {
        // Stops as soon as the stack is used up, so later slots are never offered an empty stack.
        for (int slot = 0; slot < handler.getSlots() && !stack.isEmpty(); slot++) {
            stack = handler.insertItem(slot, stack, false);
        }
        return stack;
    }

    private static InteractionResult sneakUse(ItemStack held, BlockPos pos) {
        // Sneaking and the held item are set before useItemOn, which reads both from the player.
        game.player.setShiftKeyDown(true);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return game.player.useItemOn(pos, Direction.UP);
    }

    /** The block's useItemOn as the player's use calls it, without going on to the plain use. */
    private static ItemInteractionResult blockUse(ItemStack held, BlockPos pos, boolean sneak) {
        game.player.setShiftKeyDown(sneak);
        // Calling the block state's useItemOn directly returns the block's own result, before any
        // fallback to the plain use.
        return game.level.getBlockState(pos).useItemOn(held, game.level, game.player,
                InteractionHand.MAIN_HAND, new BlockHitResult(pos, Direction.UP));
    }

    private static ItemStack stack(String id, int count) {
        return new ItemStack(TestGame.item(id), count);
    }

    private static String lastMessage() {
        var messages = game.player.messages();
        return messages.get(messages.size() - 1).getString();
    }
}
