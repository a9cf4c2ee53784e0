/*
 * Adds an addon mod, "modaddon", that registers three tiers out of alphabetical order, queues a
 * second tier under an id already taken, and wraps one tier as a module block set. The tests then
 * run against the shared game booted with that addon. One test checks that the addon module
 * reaches the registries, the capabilities and the extensions tab, and forms a structure. The
 * other checks id clashes, the order of external tiers, their indices and bits, and that every
 * register call throws once validation has closed registration. assertModuleJoinsTheGame is
 * public, so other tests can run it with their own module id and tier.
 */
package io.github.ralnovex.ae2modularcells.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;

import io.github.ralnovex.ae2modularcells.AE2ModularCells;
import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.ModularCellTiers;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.junit.jupiter.api.Test;

public class ModularCellsApiTest {

    /** Another mod adding its tiers and one module block while it is constructed. */
    @Mod("modaddon")
    public static class Addon {
        /**
         * The tier handles are kept static so the tests can compare them by identity with what the
         * registry returns.
         */
        static EnergyCellTier alpha;
        static EnergyCellTier hyper;
        static EnergyCellTier zeta;

        public Addon(IEventBus modBus, ModContainer container) {
            DeferredRegister.Blocks blocks = DeferredRegister.createBlocks("modaddon");
            DeferredRegister.Items items = DeferredRegister.createItems("modaddon");
            DeferredRegister<BlockEntityType<?>> blockEntities =
                    DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "modaddon");
            // zeta is registered first but sorts last, which the order assertion in the second
            // test relies on.
            zeta = ModularCellsApi.registerTier("modaddon", "zeta", 1, 1, 1, 1, 1);
            hyper = ModularCellsApi.registerTier("modaddon", "hyper", 102_400_000L, 512_000L, 4, 8_192_000L, 4_096_000L);
            // Queues a second tier under the id hyper; the first registration wins, so this one
            // does not replace Addon.hyper.
            ModularCellsApi.registerLateTier(id("hyper"), new EnergyCellTier("hyper", 1, 1, 1, 1, 1));
            alpha = ModularCellsApi.registerTier("modaddon", "alpha", 1, 1, 1, 1, 1);
            // Queues hyper's block, item and block entity type on the addon's own registers; those
            // entries exist only because the registers are attached to the mod bus below.
            ModularCellsApi.registerEnergyCellModule(blocks, items, blockEntities, hyper);
            blocks.register(modBus);
            items.register(modBus);
            blockEntities.register(modBus);
        }
    }

    @Test
    void addonTierAndModuleAreRegisteredListedAndFormAStructureWithBuiltInModules() {
        // The addon class takes effect only if this is the first TestGame.get call in the JVM;
        // later calls reuse the game already booted.
        TestGame game = TestGame.get(Addon.class);
        assertModuleJoinsTheGame(game, id("hyper_energy_cell_module"), Addon.hyper);
    }

    @Test
    void tierIdsRegistrationCloseAndExternalTierOrder() {
        TestGame.get(Addon.class);
        // Two tiers queued under one id: the first wins.
        assertSame(Addon.hyper, ModularCellTiers.REGISTRY.get(id("hyper")));
        // External tiers follow the built-ins sorted by id, whatever order they were registered in.
        assertEquals(List.of(ModularCellTiers.BASIC.get(), ModularCellTiers.DENSE.get(),
                ModularCellTiers.SUPERDENSE.get(), Addon.alpha, Addon.hyper, Addon.zeta), ModularCellTiers.all());
        // External indices continue after the three built-ins at 0 to 2, in sorted id order: alpha
        // 3, hyper 4, zeta 5.
        assertEquals(List.of(3, 4, 5), List.of(ModularCellTiers.indexOf(Addon.alpha),
                ModularCellTiers.indexOf(Addon.hyper), ModularCellTiers.indexOf(Addon.zeta)));
        // Each bit equals 1 shifted left by the tier's index: 1<<3 is 8, 1<<4 is 16 and 1<<5 is
        // 32.
        assertEquals(List.of(8, 16, 32), List.of(ModularCellTiers.bitOf(Addon.alpha),
                ModularCellTiers.bitOf(Addon.hyper), ModularCellTiers.bitOf(Addon.zeta)));
        // A tier that was never registered has no index and reports -1.
        assertEquals(-1, ModularCellTiers.indexOf(new EnergyCellTier("stray", 1, 1, 1, 1, 1)));

        // The server start ran validateAll: every register call now throws.
        ModuleBlockSet set = ModularCellsApi.allModuleBlockSets().get(0);
        assertThrows(IllegalStateException.class,
                () -> ModularCellsApi.registerTier("modaddon", "late", 1, 1, 1, 1, 1));
        assertThrows(IllegalStateException.class,
                () -> ModularCellsApi.registerLateTier(id("late"), Addon.alpha));
        // A new set of deferred registers is refused as well, not only tiers.
        assertThrows(IllegalStateException.class, () -> ModularCellsApi.registerEnergyCellModule(
                DeferredRegister.createBlocks("modaddon"), DeferredRegister.createItems("modaddon"),
                DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "modaddon"), Addon.alpha));
        // Registering a set directly, even one that reuses an existing set's block, item and type,
        // is also refused.
        assertThrows(IllegalStateException.class, () -> ModularCellsApi.registerModuleBlockSet(
                Addon.alpha, id("late"), set.block(), set.item(), set.blockEntity()));
    }

    /**
     * The module's block, item and block entity type are registered, listed once as a set, given
     * the module capabilities and the extensions tab, and it joins a 3×3×3 of basic modules,
     * whose tier becomes its own.
     */
    public static void assertModuleJoinsTheGame(TestGame game, ResourceLocation id, EnergyCellTier tier) {
        // The tier is looked up under the module's namespace, with the tier's own id as the path.
        assertSame(tier, ModularCellTiers.REGISTRY.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), tier.id())));
        List<ModuleBlockSet> sets = ModularCellsApi.allModuleBlockSets().stream()
                .filter(set -> set.id().equals(id)).toList();
        // Exactly one set is listed under the module id.
        assertEquals(1, sets.size());
        ModuleBlockSet set = sets.get(0);
        assertSame(tier, set.tier());
        assertSame(set.block(), BuiltInRegistries.BLOCK.get(id));
        assertSame(set.item(), BuiltInRegistries.ITEM.get(id));
        assertSame(set.blockEntity(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id));
        assertTrue(Capabilities.EnergyStorage.BLOCK.providers().containsKey(set.blockEntity()));
        assertTrue(Capabilities.ItemHandler.BLOCK.providers().containsKey(set.blockEntity()));
        assertTrue(AECapabilities.IN_WORLD_GRID_NODE_HOST.providers().containsKey(set.blockEntity()));

        // Addon modules show up in the extensions tab, while the main tab holds only the mod's own
        // six items.
        assertTrue(items("extensions").contains(id.toString()));
        List<String> main = items("main");
        assertEquals(6, main.size());
        assertTrue(main.stream().allMatch(item -> item.startsWith(AE2ModularCells.MOD_ID + ":")), main::toString);

        // The 3×3×3 cube of basic modules spans from (0,64,0) to (2,66,2); its centre (1,65,1) is
        // left empty and then filled with the addon module.
        BlockPos origin = new BlockPos(0, 64, 0);
        BlockPos centre = new BlockPos(1, 65, 1);
        game.cube("basic_energy_cell_module", origin, 3, centre);
        game.place(id.toString(), centre);
        // Five ticks give the structure time to form before the block entity at origin is read as
        // the core.
        game.tick(5);
        var core = (EnergyCellModuleBlockEntity) game.level.getBlockEntity(origin);
        assertTrue(core.isFormed());
        assertSame(tier, core.stats().tier());
        // The mask combines bit 1 for the basic modules with the addon tier's bit; for hyper that
        // is 1 | 16 = 17.
        assertEquals(1 | ModularCellTiers.bitOf(tier), core.stats().tierMask());
    }

    private static List<String> items(String tab) {
        // Lists a creative tab's display items as full registry id strings.
        return BuiltInRegistries.CREATIVE_MODE_TAB.get(AE2ModularCells.makeId(tab)).getDisplayItems().stream()
                .map(ItemStack::getItem).map(item -> BuiltInRegistries.ITEM.getKey(item).toString()).toList();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("modaddon", path);
    }
}
