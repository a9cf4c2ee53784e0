/*
 * Drives the energy module terminal end to end on one shared game. A cube of modules is built and
 * ticked until it forms, and the terminal is opened by right-clicking with an empty hand. The
 * server menu is then read from the player's containerMenu, and the client menu from the open
 * screen. Tests check the client's synced snapshot fields, the text and blits the screen renders,
 * and clicks that move components between the carried stack and the modules. Helpers map a
 * position index to a module, encode the visible bands as a string and count dense-module slot
 * use. Each test builds at its own x so structures stay apart.
 */
package io.github.ralnovex.ae2modularcells.common.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ralnovex.ae2modularcells.TestGame;
import io.github.ralnovex.ae2modularcells.client.gui.EnergyModuleTerminalScreen;
import io.github.ralnovex.ae2modularcells.client.gui.NumberDisplayMode;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;
import io.github.ralnovex.ae2modularcells.common.logic.StructureStats;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class EnergyModuleTerminalMenuTest {
    /**
     * One game serves every test, so blocks and the open menu persist between them.
     */
    private static final TestGame GAME = TestGame.get();

    @Test
    void rightClickOpensTheTerminalThatShowsAndChangesTheStructure() {
        BlockPos origin = new BlockPos(0, 64, 0);
        GAME.cube("basic_energy_cell_module", origin, 3);
        // Two ticks let the cube form; the last test shows that an unformed module opens nothing.
        GAME.tick(2);
        // Position 0 is the origin module and position 1 the one at x + 1 (see module()).
        module(origin, 0).getInternalInventory().setItemDirect(0, component("1k", 1));
        module(origin, 1).getInternalInventory().setItemDirect(0, component("4k", 1));
        EnergyModuleTerminalMenu server = open(origin);
        // One tick lets the client screen open and receive the server's values.
        GAME.tick(1);
        EnergyModuleTerminalScreen screen = (EnergyModuleTerminalScreen) Minecraft.getInstance().screen;
        EnergyModuleTerminalMenu client = screen.getMenu();
        StructureStats stats = module(origin, 0).stats();
        // assemblySnapshot lists components per tier in tier order, here two in basic.
        // structureSnapshot has one character per module, the same letter for all 27 basic
        // modules.
        assertEquals(List.of("basic", 3, 27, stats.totalCapacity(), stats.totalInputRate(), "2,0,0", "2,0,0"),
                List.of(client.tierId, client.structureSide, client.totalModules, client.totalCapacity,
                        client.totalInputRate, client.kindSnapshot, client.assemblySnapshot));
        assertEquals("a".repeat(27), client.structureSnapshot);
        // Slot counts run band by band, 12 per band: band 0 is the title band, so entries 12 and
        // 13 are band 1, columns 0 and 1, holding the 1k and the 4k.
        assertTrue(client.slotCountSnapshot.startsWith("0,0,0,0,0,0,0,0,0,0,0,0,1,1,0,"), client.slotCountSnapshot);

        GuiGraphics drawn = render(screen);
        List<String> text = drawn.drawnText();
        // The title line must be drawn exactly once.
        assertEquals(1, text.stream().filter("Basic Energy Cell Module  x27  2/27"::equals).count(), text::toString);
        // Stored energy is 0, and capacity is shown in LETTERS mode by default.
        assertTrue(text.contains("0 / " + NumberDisplayMode.LETTERS.format(stats.totalCapacity()) + " AE"), text::toString);
        assertEquals("1 ae2:cell_component_1k", slot(client, 1, 0).getItem().toString());
        // A click 10 pixels left of the panel and 32 down switches the number display, so the same
        // capacity is now drawn in SCIENTIFIC form.
        screen.mouseClicked(drawn.blits().get(0).x() - 10, drawn.blits().get(0).y() + 32, 0);
        assertTrue(render(screen).drawnText().contains("0 / " + NumberDisplayMode.SCIENTIFIC.format(stats.totalCapacity()) + " AE"));

        // The carried stack is set on the server; clicking band 1, column 0 deposits it, so basic
        // goes from 2 to 3 and nothing is left carried.
        server.setCarried(component("1k", 1));
        click(screen, drawn, slot(client, 1, 0), 0);
        assertEquals("3,0,0", client.assemblySnapshot);
        assertTrue(server.getCarried().isEmpty());
        // An empty-hand click on the 4k column picks that component up, and the carried stack
        // reaches the client.
        click(screen, drawn, slot(client, 1, 1), 0);
        assertEquals("2,0,0", client.assemblySnapshot);
        assertEquals("1 ae2:cell_component_4k", client.getCarried().toString());
    }

    @Test
    void bandsShowTheRowsFromTheOffsetUpToTheVisibleCountAndTheOffsetIsClamped() {
        BlockPos origin = mixedCube(10);
        EnergyModuleTerminalMenu server = open(origin);
        EnergyModuleTerminalScreen screen = (EnergyModuleTerminalScreen) Minecraft.getInstance().screen;
        EnergyModuleTerminalMenu client = screen.getMenu();
        assertEquals("b#d#--------", bands(server));
        // Asking for offset 9 with six rows clamps to 5, the last row, so only its component band
        // shows.
        client.setRowOffset(9);
        assertEquals(5, server.rowOffset);
        assertEquals("#-----------", bands(server));
        // -3 clamps to 0, 20 visible rows clamps to the 12 bands, and 2 rises to the minimum of 4,
        // as asserted.
        client.setRowOffset(-3);
        client.setVisibleRows(20);
        assertEquals(List.of(0, 12, "b#d#s#------"), List.of(server.rowOffset, server.visibleRows, bands(server)));
        client.setVisibleRows(2);
        assertEquals(4, server.visibleRows);

        // A taller window lets the terminal style pick the band count: TALL 8, then FULL 12, then SMALL 4.
        screen.init(Minecraft.getInstance(), 427, 480);
        GuiGraphics drawn = render(screen);
        assertEquals(8, server.visibleRows);
        GAME.tick(1);
        // The click at 10 left of and 12 below the panel's corner steps the terminal style; each
        // render applies the new band count.
        screen.mouseClicked(drawn.blits().get(0).x() - 10, drawn.blits().get(0).y() + 12, 0);
        drawn = render(screen);
        assertEquals(12, server.visibleRows);
        GAME.tick(1);
        screen.mouseClicked(drawn.blits().get(0).x() - 10, drawn.blits().get(0).y() + 12, 0);
        render(screen);
        assertEquals(4, server.visibleRows);
        GAME.tick(1);
        render(screen);
        // Scrolling down one notch moves the offset from 0 to 1 with four rows visible.
        screen.mouseScrolled(0, 0, 0, -1);
        render(screen);
        assertEquals("#d#s--------", bands(server));
    }

    @Test
    void depositsSpreadOverTheTiersModulesAndRemovalsTakeTheExactKindFirst() {
        BlockPos origin = mixedCube(20);
        ItemStack named = component("1k", 2);
        named.applyComponents(DataComponentMap.of("custom_name", "Spare"));
        EnergyModuleTerminalMenu server = open(origin);
        EnergyModuleTerminalMenu client = ((EnergyModuleTerminalScreen) Minecraft.getInstance().screen).getMenu();
        // Dense band 3 shows the plain kind in column 0; the named pair goes to the two emptier modules.
        server.setCarried(named);
        // Column 1 is an empty column, so the named pair spreads one each into the two dense
        // modules that had nothing.
        client.clickFromClient(3 * 12 + 1, 0, ClickType.PICKUP);
        assertEquals("1,1,1", denseUse(origin));
        server.setCarried(component("1k", 5));
        // The three dense modules have two slots each, six in all with three used, so three of the
        // five plain 1k go in and 2 stay carried.
        client.clickFromClient(3 * 12, 0, ClickType.PICKUP);
        assertEquals(List.of("2,2,2", 2), List.of(denseUse(origin), server.getCarried().getCount()));
        server.setCarried(ItemStack.EMPTY);
        // An empty-hand click on column 1 takes the named component and not a plain one, from slot
        // 0 of module 1.
        client.clickFromClient(3 * 12 + 1, 1, ClickType.PICKUP);
        assertEquals(named.getComponents(), server.getCarried().getComponents());
        assertEquals("2,1,2", denseUse(origin));
        assertTrue(module(origin, 1).getInternalInventory().getStackInSlot(0).isEmpty());
    }

    @Test
    void shiftClicksGoIntoTheSelectedGroupOnly() {
        BlockPos origin = mixedCube(30);
        EnergyModuleTerminalMenu server = open(origin);
        EnergyModuleTerminalScreen screen = (EnergyModuleTerminalScreen) Minecraft.getInstance().screen;
        EnergyModuleTerminalMenu client = screen.getMenu();
        GAME.player.getInventory().setItem(0, component("1k", 2));
        // The player's hotbar is the last nine slots of the menu.
        int hotbar0 = server.slots.size() - 9;
        // With no group selected, shift-clicking two 1k components sends both to basic: 1 + 2 = 3.
        client.clickFromClient(hotbar0, 0, ClickType.QUICK_MOVE);
        assertEquals("3,1,1", client.assemblySnapshot);

        GuiGraphics drawn = render(screen);
        // An unknown group name leaves the selection empty.
        client.selectGroup("nope");
        assertEquals("", server.selectedTier);
        // TITLE_ICON[2] is the title band of dense, the second tier.
        Slot denseTitle = client.getSlots(EnergyModuleSlotSemantics.TITLE_ICON[2]).get(0);
        GuiGraphics.Blit panel = drawn.blits().get(0);
        // A right click (button 1) on the dense title icon selects that group.
        screen.mouseClicked(panel.x() + denseTitle.x + 8, panel.y() + denseTitle.y + 8, 1);
        assertEquals("dense", server.selectedTier);
        // Only the selected group's title band is highlighted, not its component band.
        GAME.tick(1);
        // Counts fills whose alpha byte (color >>> 24) is 0x40, the highlight colour.
        assertEquals(1, render(screen).fills().stream().filter(fill -> fill.color() >>> 24 == 0x40).count());
        GAME.player.getInventory().setItem(0, component("1k", 2));
        // With dense selected, the same shift-click fills dense: 1 + 2 = 3.
        client.clickFromClient(hotbar0, 0, ClickType.QUICK_MOVE);
        assertEquals("3,3,1", client.assemblySnapshot);
        // Selecting the selected group again clears the selection.
        client.selectGroup("dense");
        assertEquals("", server.selectedTier);
    }

    @Test
    void theTerminalClosesWhenTheStructureDissolvesAndAnUnformedModuleOpensNothing() {
        BlockPos origin = new BlockPos(40, 64, 0);
        GAME.cube("basic_energy_cell_module", origin, 3);
        GAME.tick(2);
        open(origin);
        // (42, 66, 2) is the far top corner of the cube at x 40 to 42; two ticks later the
        // structure is dissolved.
        GAME.player.breakBlock(new BlockPos(42, 66, 2));
        GAME.tick(2);
        assertNull(GAME.player.containerMenu);
        assertNull(Minecraft.getInstance().screen);
        // Right-clicking the now unformed module leaves no menu and no screen.
        open(origin);
        assertNull(GAME.player.containerMenu);
        assertNull(Minecraft.getInstance().screen);
    }

    /** A 3x3x3 cube of basic modules with three dense modules first and one superdense, one component in each tier. */
    private static BlockPos mixedCube(int x) {
        BlockPos origin = new BlockPos(x, 64, 0);
        BlockPos[] dense = { origin, new BlockPos(x + 1, 64, 0), new BlockPos(x + 2, 64, 0) };
        BlockPos superdense = new BlockPos(x, 64, 1);
        // The four positions passed to cube are left empty, and the tier modules are placed into
        // them.
        GAME.cube("basic_energy_cell_module", origin, 3, dense[0], dense[1], dense[2], superdense);
        for (BlockPos pos : dense) {
            GAME.place("dense_energy_cell_module", pos);
        }
        GAME.place("superdense_energy_cell_module", superdense);
        GAME.tick(2);
        // Position 0 is a dense module, 3 is the superdense one at z + 1, and 4 is a basic one at
        // (x + 1, z + 1), so each tier gets one component.
        for (int position : new int[] { 0, 3, 4 }) {
            module(origin, position).getInternalInventory().setItemDirect(0, component("1k", 1));
        }
        return origin;
    }

    private static EnergyCellModuleBlockEntity module(BlockPos origin, int position) {
        // Position p is offset by x = p % 3, z = p / 3 % 3 and y = p / 9; for example, 4 gives (1,
        // 0, 1).
        return (EnergyCellModuleBlockEntity) GAME.level.getBlockEntity(new BlockPos(
                origin.getX() + position % 3, origin.getY() + position / 9, origin.getZ() + position / 3 % 3));
    }

    private static ItemStack component(String size, int count) {
        return new ItemStack(TestGame.item("ae2:cell_component_" + size), count);
    }

    private static EnergyModuleTerminalMenu open(BlockPos pos) {
        // An empty hand makes the right click open the terminal instead of using an item.
        GAME.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        GAME.player.useItemOn(pos, Direction.UP);
        // When nothing opens, containerMenu is null, as the last test asserts.
        return (EnergyModuleTerminalMenu) GAME.player.containerMenu;
    }

    private static GuiGraphics render(EnergyModuleTerminalScreen screen) {
        GuiGraphics graphics = new GuiGraphics();
        // Renders at mouse (0, 0) into a recording graphics whose text, blits and fills the tests
        // read; blit 0 is the panel.
        screen.render(graphics, 0, 0, 0);
        return graphics;
    }

    private static Slot slot(EnergyModuleTerminalMenu menu, int band, int column) {
        // Returns the given column of one band's component slots.
        return menu.getSlots(EnergyModuleSlotSemantics.componentSemantic(band)).get(column);
    }

    private static void click(EnergyModuleTerminalScreen screen, GuiGraphics drawn, Slot slot, int button) {
        GuiGraphics.Blit panel = drawn.blits().get(0);
        // Adds 8 to aim at the centre of the 16-pixel slot, measured from the panel's top-left
        // corner.
        screen.mouseClicked(panel.x() + slot.x + 8, panel.y() + slot.y + 8, button);
    }

    /** Per band: the first letter of its title's module, '#' for a component band, '-' when blank. */
    private static String bands(EnergyModuleTerminalMenu menu) {
        StringBuilder out = new StringBuilder();
        for (int band = 0; band < 12; band++) {
            ItemStack title = menu.moduleTitles().getStackInSlot(band);
            // The first letter of the item path marks the title, for example
            // "basic_energy_cell_module" gives 'b'. Only column 0 is checked for a component band.
            out.append(!title.isEmpty() ? BuiltInRegistries.ITEM.getKey(title.getItem()).getPath().charAt(0)
                    : menu.moduleComponents().getStackInSlot(band * 12).isEmpty() ? '-' : '#');
        }
        return out.toString();
    }

    private static String denseUse(BlockPos origin) {
        StringBuilder out = new StringBuilder();
        for (int position = 0; position < 3; position++) {
            var inv = module(origin, position).getInternalInventory();
            // For each of the three dense modules at positions 0 to 2, counts how many of its
            // first two slots hold an item.
            out.append(position > 0 ? "," : "").append((inv.getStackInSlot(0).isEmpty() ? 0 : 1) + (inv.getStackInSlot(1).isEmpty() ? 0 : 1));
        }
        return out.toString();
    }
}
