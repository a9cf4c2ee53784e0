/*
 * Checks two client visuals on the shared game. First, the item tooltips of a module and a monitor
 * in two number display modes. Second, the colour handlers registered for both monitor blocks,
 * checked one tint index at a time.
 */
package io.github.ralnovex.ae2modularcells.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.api.util.AEColor;

import io.github.ralnovex.ae2modularcells.AEModularCellsRegistries;
import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.client.gui.NumberDisplayMode;

import java.util.List;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import org.junit.jupiter.api.Test;

class ClientVisualsTest {
    static {
        // Boots the game once when the class loads, before any test runs.
        TestGame.get();
    }

    @Test
    void moduleItemTooltipShowsTheTierInTheChosenDisplayMode() {
        // The default mode abbreviates with letter suffixes, giving 1.6M for the capacity and 64k
        // for the rate.
        assertEquals(List.of("Dense Energy Cell Module", "Base capacity: 1.6M AE", "Input rate cap: 64k AE/t",
                "Component slots: 2"), tooltip("dense_energy_cell_module"));
        assertEquals(List.of("Energy Monitor"), tooltip("energy_monitor"));
        // cycle changes a static mode, so the tooltip read next uses scientific notation; any
        // later reader in this JVM sees the changed mode too.
        NumberDisplayMode.cycle();
        assertEquals(List.of("Dense Energy Cell Module", "Base capacity: 1.6E6 AE", "Input rate cap: 6.4E4 AE/t",
                "Component slots: 2"), tooltip("dense_energy_cell_module"));
    }

    @Test
    void monitorLightLayersTakeTheTransparentShades() {
        AEColor shades = AEColor.TRANSPARENT;
        for (Block monitor : List.of(AEModularCellsRegistries.ENERGY_MONITOR.get(),
                AEModularCellsRegistries.FLOW_MONITOR.get())) {
            BlockColor color = RegisterColorHandlersEvent.Block.colors().get(monitor);
            // Tints -1 to 4 are probed with a null level and position; only 1, 2 and 3 map to the
            // transparent colour's black, medium and white variants, and the rest give -1.
            List<Integer> tints = List.of(-1, 0, 1, 2, 3, 4).stream()
                    .map(tint -> color.getColor(monitor.defaultBlockState(), null, null, tint)).toList();
            assertEquals(List.of(-1, -1, shades.blackVariant, shades.mediumVariant, shades.whiteVariant, -1), tints);
        }
    }

    private static List<String> tooltip(String itemId) {
        return new ItemStack(TestGame.item(itemId)).getTooltipLines(null).stream().map(Component::getString).toList();
    }
}
