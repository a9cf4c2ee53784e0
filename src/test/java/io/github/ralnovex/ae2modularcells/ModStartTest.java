/*
 * Boots the shared test game and checks what the mod has registered once the server has started.
 * It expects the three built-in tiers, a block, item and block entity type for each of six ids,
 * the terminal menu, and the main creative tab but no extensions tab. Each capability's provider
 * keys are mapped back to block entity type paths: modules and monitors must provide energy
 * storage, and only modules provide item handlers and AE grid node hosts. It ends by checking that
 * tier registration is closed after the server start.
 */
package io.github.ralnovex.ae2modularcells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;

import io.github.ralnovex.ae2modularcells.api.ModularCellsApi;
import io.github.ralnovex.ae2modularcells.common.ModularCellTiers;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

class ModStartTest {
    /**
     * Paths of the built-in module block entity types; together with MONITORS they make up the
     * expected provider sets below.
     */
    private static final List<String> MODULES = List.of(
            "basic_energy_cell_module", "dense_energy_cell_module", "superdense_energy_cell_module");
    private static final List<String> MONITORS = List.of("energy_monitor", "flow_monitor");

    @Test
    void bootRegistersTheModsContentAndPassesTheServerStartChecks() {
        // The game boots only on the first call in this JVM; later calls return the same instance.
        TestGame.get();

        // Tier ids are compared as a set, so the order they were registered in does not matter
        // here.
        assertEquals(Set.of("basic", "dense", "superdense"), ModularCellTiers.REGISTRY.stream()
                .map(ModularCellTiers::idOf).collect(Collectors.toSet()));
        // Each of these six ids must be present in all three registries: block, item and block
        // entity type.
        for (String id : List.of("basic_energy_cell_module", "dense_energy_cell_module",
                "superdense_energy_cell_module", "blank_energy_unit", "energy_monitor", "flow_monitor")) {
            ResourceLocation key = AE2ModularCells.makeId(id);
            assertTrue(BuiltInRegistries.BLOCK.containsKey(key), id);
            assertTrue(BuiltInRegistries.ITEM.containsKey(key), id);
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(key), id);
        }
        assertTrue(BuiltInRegistries.MENU.containsKey(AE2ModularCells.makeId("energy_module_terminal")));
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(AE2ModularCells.makeId("main")));
        assertFalse(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(AE2ModularCells.makeId("extensions")));

        // typesWith keeps only the path of each type, so the comparison ignores namespaces.
        assertEquals(ids(MODULES, MONITORS), typesWith(Capabilities.EnergyStorage.BLOCK));
        assertEquals(ids(MODULES), typesWith(Capabilities.ItemHandler.BLOCK));
        assertEquals(ids(MODULES), typesWith(AECapabilities.IN_WORLD_GRID_NODE_HOST));

        // The server start ran validateAll, which closes registration; the tier registry checks again.
        ModularCellTiers.validateRegistry();
        // Registration is closed, so even a late tier under a new namespace is refused with
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> ModularCellsApi.registerLateTier(
                ResourceLocation.fromNamespaceAndPath("late", "tier"), ModularCellTiers.BASIC.get()));
    }

    @SafeVarargs
    private static Set<String> ids(List<String>... lists) {
        // Flattens any number of id lists into one set, so duplicates collapse.
        return java.util.Arrays.stream(lists).flatMap(List::stream).collect(Collectors.toSet());
    }

    private static Set<String> typesWith(BlockCapability<?, ?> capability) {
        // Each provider key is cast to a block entity type and reduced to the path of its registry
        // key.
        return capability.providers().keySet().stream()
                .map(type -> BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey((BlockEntityType<?>) type).getPath())
                .collect(Collectors.toSet());
    }
}
