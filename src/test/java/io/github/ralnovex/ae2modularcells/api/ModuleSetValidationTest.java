/*
 * Boots the game with an addon whose module wraps a tier that was never registered, and checks
 * that server start validation rejects it with a message naming that tier. The failed boot leaves
 * registration open. The test then registers a direct set that pairs the registered tier alpha
 * with the ghost module's block, and checks that validateAll now reports the tier mismatch.
 */
package io.github.ralnovex.ae2modularcells.api;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.junit.jupiter.api.Test;

public class ModuleSetValidationTest {

    /** An addon that builds a module for a tier it never registered. */
    @Mod("badaddon")
    public static class BadAddon {
        static EnergyCellTier alpha;
        /**
         * A deferred set whose tier never enters the tier registry; after the failed boot it is
         * resolved so its block, item and type can be reused.
         */
        static DeferredModuleBlockSet ghost;

        public BadAddon(IEventBus modBus, ModContainer container) {
            DeferredRegister.Blocks blocks = DeferredRegister.createBlocks("badaddon");
            DeferredRegister.Items items = DeferredRegister.createItems("badaddon");
            DeferredRegister<BlockEntityType<?>> blockEntities =
                    DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "badaddon");
            alpha = ModularCellsApi.registerTier("badaddon", "alpha", 1, 1, 1, 1, 1);
            // The tier is built in place rather than passed through registerTier, so no registry
            // holds it.
            ghost = ModularCellsApi.registerEnergyCellModule(blocks, items, blockEntities,
                    new EnergyCellTier("ghost", 1, 1, 1, 1, 1));
            blocks.register(modBus);
            items.register(modBus);
            blockEntities.register(modBus);
        }
    }

    @Test
    void setsWithAnUnregisteredTierOrABlockOfAnotherTierFailTheServerStart() {
        // The exception leaves TestGame's constructor before the instance is assigned, so TestGame
        // keeps no instance.
        var unregistered = assertThrows(IllegalStateException.class, () -> TestGame.get(BadAddon.class));
        assertTrue(unregistered.getMessage().contains("ghost was registered, but that tier is not in"),
                unregistered.getMessage());

        // The failed validation left registration open; a set pairing tier alpha with the ghost
        // block is checked first, as direct sets come before deferred ones.
        ModuleBlockSet ghost = BadAddon.ghost.resolve();
        // The direct set reuses the ghost module's id, block, item and type, but claims tier
        // alpha.
        ModularCellsApi.registerModuleBlockSet(BadAddon.alpha, ghost.id(), ghost.block(), ghost.item(),
                ghost.blockEntity());
        // validateAll is called directly here, outside any boot, and throws on the mismatched set.
        var mismatch = assertThrows(IllegalStateException.class, ModularCellsApi::validateAll);
        assertTrue(mismatch.getMessage().contains("tier alpha wraps a block that reports tier ghost"),
                mismatch.getMessage());
    }
}
