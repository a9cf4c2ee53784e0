/*
 * Tests that the cells config file on disk drives component gains and count coefficients. The
 * first test checks the generated defaults, then edits one entry and the capacity bonus, reloads,
 * and sees new gains and a new module capacity. The second test writes a file as an owner would
 * and checks that server start rewrites it only when a built-in entry is missing. Each edit is
 * followed by Configs.reloadAll() before anything reads the config, so the reads see the edited
 * file. file() and catalogLines() give the path and the expected entry text.
 */
package io.github.ralnovex.ae2modularcells.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.common.BuiltInComponents;
import io.github.ralnovex.ae2modularcells.common.ComponentGain;
import io.github.ralnovex.ae2modularcells.common.ModularCellTiers;
import io.github.ralnovex.ae2modularcells.common.StorageComponents;
import io.github.ralnovex.ae2modularcells.common.logic.CellMath;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.mezzdev.config.api.Configs;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ModularCellConfigTest {
    /**
     * A marker first line of the owner's file: if it is still first after server start, the file
     * was not rewritten; if it is gone, the file was regenerated.
     */
    private static final String OWNER_NOTE = "# tuned by the owner";

    @Test
    void ownerEditsTheFileAndAReloadRetunesTheComponentsAndCoefficients() throws IOException {
        TestGame.get();
        Path file = file();
        List<String> lines = Files.readAllLines(file);
        // The generated file must carry the three default coefficients; on failure the message
        // shows the whole file.
        assertTrue(lines.containsAll(List.of("capacityCountBonus = 2.0", "transferCountBonus = 0.1",
                "inputRatio = 0.5")), String.join("\n", lines));
        // Only entry lines contain a colon (for example ae2:cell_component_16k=16384:0:1:1), so
        // this compares them, in order, with the built-in catalog as the serializer writes it.
        // Coefficient lines, the section header and the array brackets have no colon and drop out.
        assertEquals(catalogLines(), lines.stream().map(String::trim)
                .filter(l -> !l.startsWith("#") && l.contains(":")).toList());

        ItemStack component = new ItemStack(TestGame.item("ae2:cell_component_16k"));
        // Before the edit, the 16k component's gain matches its default entry 16384:0:1:1.
        assertEquals(ComponentGain.of(16384, 0), StorageComponents.gainOf(component));
        // The four colon-separated numbers of an entry map in order to the four ComponentGain
        // values, so 99999:5:2:1 becomes (99999, 5, 2.0, 1.0) as asserted after the reload.
        Files.writeString(file, Files.readString(file)
                .replace("ae2:cell_component_16k=16384:0:1:1", "ae2:cell_component_16k=99999:5:2:1")
                .replace("capacityCountBonus = 2.0", "capacityCountBonus = 3.0"));
        Configs.reloadAll();

        // After the reload, gainOf returns the new values without re-creating the item. The
        // capacity check below works out as 239,999.6 × 4 = 959,998.4, asserted as 959,998.
        assertEquals(new ComponentGain(99999, 5, 2.0, 1.0), StorageComponents.gainOf(component));
        // The other mods' entries name unknown items now the registry is ready; they are kept.
        assertEquals(50, ModularCellConfig.configuredGains().size());
        // (200000 base + 99999 x 2 x 0.2 discount) x (1 + 3.0 x one capacity component)
        assertEquals(959_998, CellMath.moduleGains(ModularCellTiers.BASIC.get(),
                new ComponentGain[] {StorageComponents.gainOf(component)}).capacity());
    }

    @Test
    void serverStartWritesTheFileOnlyToAppendMissingBuiltIns() throws IOException {
        TestGame.get();
        Path file = file();
        List<String> catalog = catalogLines();
        // The file holds exactly the catalog, under the owner's note.
        writeEntries(file, catalog);
        Configs.reloadAll();
        ModularCellConfig.onServerStarted();
        assertTrue(Files.readString(file).startsWith(OWNER_NOTE), "an up-to-date file is left unwritten");

        // Leaves out only the last catalog entry, so one built-in is missing.
        writeEntries(file, catalog.subList(0, catalog.size() - 1));
        Configs.reloadAll();
        ModularCellConfig.onServerStarted();
        List<String> lines = Files.readAllLines(file).stream().map(String::trim).toList();
        // The note is gone and the dropped entry is back, so the whole file was written anew
        // rather than patched.
        assertTrue(!lines.contains(OWNER_NOTE) && lines.contains(catalog.get(catalog.size() - 1)),
                String.join("\n", lines));
        // The appended entry brings the configured count back to the same 50 as in the first test.
        assertEquals(50, ModularCellConfig.configuredGains().size());
    }

    /** The owner's own file: a note of theirs and the given component entries. */
    private static void writeEntries(Path file, List<String> entries) throws IOException {
        // Layout of the file: the note, a [components] section, and a componentGains array with
        // one entry per line.
        Files.writeString(file, OWNER_NOTE + "\n[components]\ncomponentGains = [\n"
                + String.join("\n", entries) + "\n]\n");
    }

    private static Path file() {
        // The config lives under the test game's directory, so every test edits the same file.
        return TestGame.gameDir().resolve("config/ae2modularcells/cells.ini");
    }

    private static List<String> catalogLines() {
        // Serializes each built-in spec with the same serializer the config uses, giving the exact
        // text an entry line should have.
        return BuiltInComponents.catalog().stream().map(ComponentSpecSerializer.INSTANCE::serialize).toList();
    }
}
