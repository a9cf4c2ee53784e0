/*
 * Registers two module blocks through a KubeJS startup handler, then checks the tiers they create.
 * The first block gets explicit numbers and is looked up by the id "hyper". The second gives its
 * tier id "quantum" directly, and that tier's registry name must be the block's namespace with
 * that id. A shared check from the API test then confirms the hyper module joins the game.
 */
package io.github.ralnovex.ae2modularcells.integration.kubejs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.latvian.mods.kubejs.KubeJS;

import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.api.ModularCellsApiTest;
import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.ModularCellTiers;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ModuleBlockBuilderTest {

    @Test
    void startupScriptModuleIsRegisteredListedAndFormsAStructureWithBuiltInModules() {
        // The startup handler is given before TestGame.get() is called.
        KubeJS.startupRegistry(Registries.BLOCK, event -> {
            ((ModuleBlockBuilder) event.create("kubeaddon:hyper_energy_cell_module", "ae2modularcells:module"))
                    .capacity(102_400_000L).transferRate(512_000L).componentSlots(4)
                    .maxTransferRate(8_192_000L).maxInputRate(4_096_000L);
            ((ModuleBlockBuilder) event.create("kubeaddon:quantum_block", "ae2modularcells:module")).tierId("quantum");
        });
        TestGame game = TestGame.get();

        EnergyCellTier hyper = ModularCellTiers.byId("hyper");
        // componentSlots is an int, so it is widened to long to sit in the same list as the other
        // values.
        assertEquals(List.of(102_400_000L, 512_000L, 4L, 8_192_000L, 4_096_000L), List.of(hyper.baseCapacity(),
                hyper.baseTransferRate(), (long) hyper.componentSlots(), hyper.maxTransferRate(), hyper.maxInputRate()));
        assertEquals(ResourceLocation.fromNamespaceAndPath("kubeaddon", "quantum"),
                ModularCellTiers.registryNameOf(ModularCellTiers.byId("quantum")));
        // The block's own id is passed with the tier, so the shared check ties that block to the
        // hyper tier.
        ModularCellsApiTest.assertModuleJoinsTheGame(game,
                ResourceLocation.fromNamespaceAndPath("kubeaddon", "hyper_energy_cell_module"), hyper);
    }
}
