/*
 * Checks the config text form of a component spec, an item id followed by "=" and colon-separated
 * values: two whole numbers, then two multipliers. Entries with a missing or invalid id are
 * refused with one error. Bad or negative values are reported while the entry is kept. Unknown
 * items are warned about only once the item registry is ready. Serializing and then deserializing
 * gives back an equal spec.
 */
package io.github.ralnovex.ae2modularcells.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.common.ComponentSpec;

import java.util.List;

import net.mezzdev.config.api.value.serializer.IDeserializeResult;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ComponentSpecSerializerTest {
    private static final ComponentSpecSerializer SERIALIZER = ComponentSpecSerializer.INSTANCE;

    @Test
    void entriesWithoutAnIdAreRefused() {
        // No namespace is refused, as is an id with a space or upper-case letters.
        assertRefused("cell_component_1k=1024", "Missing or invalid item id");
        assertRefused("ae2:Bad Id=1024", "Missing or invalid item id");
        assertRefused("   ", "Empty entry");
        // A blank entry, or nothing before "=", counts as an empty entry.
        assertRefused("=1024:0", "Empty entry");
    }

    @Test
    void badAndNegativeValuesAreReportedButTheEntryIsKept() {
        // Five values are one too many, and that error comes first; after it, each bad or negative
        // value is reported in order.
        IDeserializeResult<ComponentSpec> result = SERIALIZER.deserialize("ae2:cell_component_1k=abc:-5:x:-2:9");
        assertEquals(ComponentSpec.of(id("ae2:cell_component_1k"), 0, 0), result.getResult().orElseThrow());
        assertEquals(List.of("Too many values; extra values are ignored", "Not a whole number: abc",
                "Negative value: -5", "Not a valid multiplier: x", "Negative value: -2"), result.getErrors());
        // NaN parses as a double but is still refused as a multiplier.
        assertEquals(List.of("Not a valid multiplier: NaN"),
                SERIALIZER.deserialize("ae2:cell_component_1k=1:2:NaN").getErrors());
    }

    @Test
    void unknownItemsAreWarnedOnceTheRegistryIsReady() {
        // Only this test boots, so the server start has not marked the registry ready yet.
        assertTrue(SERIALIZER.deserialize("megacells:cell_component_1m=1048576").getErrors().isEmpty());
        // Getting the game boots the server, which marks the registry ready.
        TestGame.get();
        IDeserializeResult<ComponentSpec> unknown = SERIALIZER.deserialize("megacells:cell_component_1m=1048576");
        assertEquals(List.of("Unknown item: megacells:cell_component_1m"), unknown.getErrors());
        // An unknown item is only warned about: the spec is still built with its value.
        assertEquals(ComponentSpec.of(id("megacells:cell_component_1m"), 1048576, 0),
                unknown.getResult().orElseThrow());
        assertTrue(SERIALIZER.deserialize("ae2:cell_component_1k=1024").getErrors().isEmpty());
    }

    @Test
    void multipliersRoundTripThroughTheFileText() {
        ComponentSpec spec = new ComponentSpec(id("ae2omnicells:quantum_omni_cell_component_1k"),
                1024, 512, 3.0, 0.75);
        // A multiplier of 3.0 is written as "3".
        assertEquals("ae2omnicells:quantum_omni_cell_component_1k=1024:512:3:0.75", SERIALIZER.serialize(spec));
        // Tiny and huge multipliers also come back equal after the trip through text.
        for (ComponentSpec each : List.of(spec, new ComponentSpec(spec.id(), 0, 7, 1e-5, 1e20))) {
            assertEquals(each, SERIALIZER.deserialize(SERIALIZER.serialize(each)).getResult().orElseThrow());
        }
    }

    private static void assertRefused(String text, String error) {
        IDeserializeResult<ComponentSpec> result = SERIALIZER.deserialize(text);
        // A refused entry yields no spec and exactly one error.
        assertTrue(result.getResult().isEmpty(), text);
        assertEquals(List.of(error), result.getErrors(), text);
    }

    private static ResourceLocation id(String id) {
        return ResourceLocation.tryParse(id);
    }
}
