/*
 * Draws a scrolling table of energy-module tier groups on an AE2 screen: a header, a variable
 * number of bands, and a footer holding the player inventory and two fill bars. `init` picks the
 * band count from the terminal style and screen height, then positions the footer; every footer
 * anchor and player slot is moved by `footerDelta`. Before each frame, `updateBeforeRender` runs
 * `applySlotVisibility`. That step rebuilds the row list from the menu's string snapshots when
 * they change, fills per-band arrays for the window starting at the menu's `rowOffset`, hides or
 * shows slot semantics, and keeps the scrollbar in step with the menu. `drawBG` and `drawFG` read
 * only those per-band arrays, and a right-click on a title icon selects that tier group through
 * the menu.
 */
package io.github.ralnovex.ae2modularcells.client.gui;

import appeng.api.config.Settings;
import appeng.api.config.TerminalStyle;
import appeng.client.Point;
import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.Blitter;
import appeng.client.gui.style.PaletteColor;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.style.Text;
import appeng.client.gui.widgets.Scrollbar;
import appeng.client.gui.widgets.SettingToggleButton;
import appeng.core.AEConfig;
import appeng.menu.SlotSemantic;
import appeng.menu.SlotSemantics;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.ralnovex.ae2modularcells.AEModularCellsRegistries;
import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.ModularCellTiers;
import io.github.ralnovex.ae2modularcells.common.block.EnergyCellModuleBlock;
import io.github.ralnovex.ae2modularcells.common.logic.TerminalRows;
import io.github.ralnovex.ae2modularcells.common.menu.EnergyModuleSlotSemantics;
import io.github.ralnovex.ae2modularcells.common.menu.EnergyModuleTerminalMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Each band is either a title band, showing a tier icon and its summary line, or a component-slot
 * band; bands with no backing row are left empty and have their slots hidden.
 */
public class EnergyModuleTerminalScreen extends AEBaseScreen<EnergyModuleTerminalMenu> {
    /**
     * Also caps the number of bands: `MAX_ROWS` equals it, and every per-band array is sized by
     * it.
     */
    private static final int SLOTS_PER_ROW = 12;
    private static final int MIN_ROWS = 4;
    private static final int MAX_ROWS = SLOTS_PER_ROW;
    /**
     * Band marks are "-" for an empty band, "T:" plus the tier id for a title band, and "S:" plus
     * the tier id for a slot band; only the empty mark is ever compared.
     */
    private static final char BAND_EMPTY = '-';
    private static final String EMPTY_MARK = String.valueOf(BAND_EMPTY);
    private static final String BAND_TITLE_PREFIX = "T:";
    private static final String BAND_SLOTS_PREFIX = "S:";
    /**
     * Title text starts 18 pixels right of the icon slot's x, or at a fixed x of 26 when the band
     * has no icon slot.
     */
    private static final int TITLE_TEXT_INSET_X = 18;
    private static final int TITLE_TEXT_NO_ICON_X = 26;
    /**
     * Right limit shared by the title text width budget and the selection highlight fill.
     */
    private static final int BAND_RIGHT_EDGE = 224;
    private static final int TITLE_TEXT_INSET_Y = 5;
    private static final String TITLE_TEXT_GAP_TEXT = "  ";
    /**
     * Lowest shrink factor for title text; text still too wide at this scale runs past the band
     * edge.
     */
    private static final float TITLE_MIN_SCALE = 0.55f;
    private static final int BAR_VALUE_RIGHT_MARGIN = 12;
    private static final float VALUE_MIN_SCALE = 0.4f;
    private static final int SLOT_SIZE = 16;
    private static final int SLOT_COUNT_INSET = 2;
    private static final float SLOT_COUNT_MIN_SCALE = 0.35f;
    /**
     * Alpha byte for the selection highlight, combined with the selection colour's RGB, so
     * 0xFF3366CC becomes 0x403366CC.
     */
    private static final int SELECTION_ALPHA = 0x40;

    private final Blitter tableHeader;
    private final Blitter rowTextTop;
    private final Blitter rowTextMiddle;
    private final Blitter rowTextBottom;
    private final Blitter rowSlotsTop;
    private final Blitter rowSlotsMiddle;
    private final Blitter rowSlotsBottom;
    private final Blitter tableFooter;
    private final Blitter componentSlot;
    private final Blitter storageBar;
    private final Blitter inputBar;
    private final Blitter storageBarOverlay;
    private final Blitter inputBarOverlay;
    private final Scrollbar tableScrollbar;
    private final int textColor;
    private final int selectionColor;

    /**
     * Layout values read from the style images once; `footerBaseY` is the footer image's source y,
     * treated as the position for which the style's footer anchors were laid out.
     */
    private final int tableTop;
    private final int bandHeight;
    private final int footerHeight;
    private final int footerBaseY;
    private final int storageValueBaseY;
    private final int inputValueBaseY;
    private final int barValueX;
    private final FooterText playerInventoryTitle;
    private final FooterText storageLabel;
    private final FooterText inputLabel;

    /**
     * Current band count, footer top and the footer shift, all recomputed in `init`; `footerDelta`
     * is added to every footer label, bar and player slot y.
     */
    private int bands = MIN_ROWS;
    private int footerTop;
    private int footerDelta;

    /**
     * First-seen y of each player slot, so that each re-layout applies `footerDelta` to the
     * original position instead of stacking shifts.
     */
    private final Map<Slot, Integer> playerSlotBaseY = new HashMap<>();



    /**
     * Holds all rows built from the snapshots, not just the visible window; `lastSnapshot` is the
     * joined snapshot string they were built from.
     */
    private final List<TerminalRows.Row> localRows = new ArrayList<>();
    private String lastSnapshot = "";
    /**
     * Starts at -1, so the first frame always pushes the row offset to the menu.
     */
    private int syncedRows = -1;

    /**
     * Per-band data for the visible window: index 0 is the row at the menu's `rowOffset`.
     */
    private final String[] bandMarks = new String[SLOTS_PER_ROW];
    private final boolean[] bandTitleFlags = new boolean[SLOTS_PER_ROW];
    private final EnergyCellTier[] bandTiers = new EnergyCellTier[SLOTS_PER_ROW];
    private final int[] bandCounts = new int[SLOTS_PER_ROW];
    private final int[] bandAssembled = new int[SLOTS_PER_ROW];
    private final int[] bandCapacity = new int[SLOTS_PER_ROW];
    /**
     * Per-tier module and assembly counts, plus installed counts indexed by menu slot index, all
     * replaced whenever the snapshots change.
     */
    private int[] tierModuleCounts = new int[0];
    private int[] tierAssembled = new int[0];
    private int[] slotCounts = new int[0];

    /**
     * Last hidden state pushed per semantic, so `setSlotsHidden` runs only on change; cleared
     * whenever rows or layout change so every state is pushed again.
     */
    private final Map<SlotSemantic, Boolean> appliedHidden = new HashMap<>();

    public EnergyModuleTerminalScreen(EnergyModuleTerminalMenu menu, Inventory playerInventory,
                                      Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);

        this.tableHeader = style.getImage("tableHeader");
        this.rowTextTop = style.getImage("rowTextTop");
        this.rowTextMiddle = style.getImage("rowTextMiddle");
        this.rowTextBottom = style.getImage("rowTextBottom");
        this.rowSlotsTop = style.getImage("rowSlotsTop");
        this.rowSlotsMiddle = style.getImage("rowSlotsMiddle");
        this.rowSlotsBottom = style.getImage("rowSlotsBottom");
        this.tableFooter = style.getImage("tableFooter");
        this.componentSlot = style.getImage("componentSlot");
        this.storageBar = style.getImage("storageBar");
        this.inputBar = style.getImage("inputBar");
        this.storageBarOverlay = style.getImage("storageBarOverlay");
        this.inputBarOverlay = style.getImage("inputBarOverlay");
        this.tableScrollbar = widgets.addScrollBar("tableScrollbar", Scrollbar.BIG);

        this.textColor = style.getColor(PaletteColor.DEFAULT_TEXT_COLOR).toARGB();
        this.selectionColor = style.getColor(PaletteColor.SELECTION_COLOR).toARGB();

        // Every band advances by this height, whichever band image draws it.
        this.bandHeight = rowTextTop.getSrcHeight();
        this.tableTop = tableHeader.getSrcHeight();
        this.footerHeight = tableFooter.getSrcHeight();
        this.footerBaseY = tableFooter.getSrcY();

        // Anchors are resolved once against the construction-time size; later height changes are
        // handled by adding `footerDelta` rather than resolving again.
        Rect2i bounds = new Rect2i(0, 0, imageWidth, imageHeight);
        Point storageAnchor = style.getWidget("storageValue").resolve(bounds);
        this.barValueX = storageAnchor.getX();
        this.storageValueBaseY = storageAnchor.getY();
        this.inputValueBaseY = style.getWidget("inputValue").resolve(bounds).getY();

        // These style texts are hidden and redrawn by hand so they can follow the moving footer.
        this.playerInventoryTitle = footerText(style, bounds, "player_inventory_title");
        this.storageLabel = footerText(style, bounds, "energy_storage_label");
        this.inputLabel = footerText(style, bounds, "input_rate_label");

        addToolbarButtons();

        // Provisional layout for `MIN_ROWS` bands, used until `init` computes the real count.
        this.footerTop = tableTop + MIN_ROWS * bandHeight;
        this.footerDelta = footerTop - footerBaseY;
    }

    /**
     * Returns an empty `FooterText`, which `draw` skips, when the style has no such text id.
     * Otherwise it hides the style's own copy so the text is not drawn twice, once unshifted.
     */
    private FooterText footerText(ScreenStyle style, Rect2i bounds, String id) {
        Text text = style.getText().get(id);
        if (text == null) {
            return new FooterText(0, 0, Component.empty());
        }
        setTextHidden(id, true);
        Point pos = text.getPosition().resolve(bounds);
        return new FooterText(pos.getX(), pos.getY(), text.getText());
    }

    private record FooterText(int x, int y, Component content) {
        /**
         * Adds the footer shift to the stored y, so the text moves with the footer.
         */
        void draw(GuiGraphics guiGraphics, Font font, int delta, int color) {
            if (content.getString().isEmpty()) {
                return;
            }
            guiGraphics.drawString(font, content, x, y + delta, color, false);
        }
    }

    /**
     * Fits the band count to the screen height. For example, with height 300, margin 25,
     * `tableTop` 20, footer 100 and band 20, `possible` is (250-120)/20 = 6. TALL's 8 is then
     * clamped to 6, FULL gives 6 and SMALL gives 4. The upper bound never drops below `MIN_ROWS`,
     * so a very short screen still gets 4 bands.
     */
    @Override
    public void init() {
        int margin = AEConfig.instance().getTerminalMargin();
        int available = this.height - 2 * margin;
        int possible = Math.max(1, (available - this.tableTop - this.footerHeight) / this.bandHeight);
        this.bands = Mth.clamp(
                targetBands(AEConfig.instance().getTerminalStyle(), possible),
                MIN_ROWS,
                Math.min(MAX_ROWS, Math.max(possible, MIN_ROWS)));
        this.footerTop = this.tableTop + this.bands * this.bandHeight;
        this.footerDelta = this.footerTop - this.footerBaseY;
        // `imageHeight` must be set before `super.init()`, which places the screen using it.
        this.imageHeight = this.footerTop + this.footerHeight;
        super.init();
        // Forces every semantic's hidden state to be pushed again after the base re-init.
        this.appliedHidden.clear();
        applySlotVisibility();
    }

    /**
     * Preferred band count per terminal style; FULL asks for all that fit, and `init` clamps every
     * result to the 4 to 12 range.
     */
    private static int targetBands(TerminalStyle style, int possible) {
        return switch (style) {
            case SMALL -> MIN_ROWS;
            case MEDIUM -> 6;
            case TALL -> 8;
            case FULL -> possible;
        };
    }

    /**
     * Moves inventory and hotbar slots to sit under the current footer, always from their recorded
     * base y.
     */
    private void shiftFooterAnchors() {
        for (SlotSemantic semantic : List.of(SlotSemantics.PLAYER_INVENTORY, SlotSemantics.PLAYER_HOTBAR)) {
            for (Slot slot : getMenu().getSlots(semantic)) {
                int base = playerSlotBaseY.computeIfAbsent(slot, s -> s.y);
                slot.y = base + footerDelta;
            }
        }
    }

    /**
     * Walks all twelve bands, not just the visible count, so slots of bands beyond the current
     * height are hidden too. A title band hides its component slots and shows its icon; a slot
     * band does the reverse; an empty or out-of-range band hides both.
     */
    private void applySlotVisibility() {
        refreshLocalRows();
        for (int band = 0; band < SLOTS_PER_ROW; band++) {
            boolean visible = band < bands && !EMPTY_MARK.equals(bandMark(band));
            boolean title = visible && bandIsTitle(band);
            applyHidden(EnergyModuleSlotSemantics.componentSemantic(band), !visible || title);
            applyHidden(EnergyModuleSlotSemantics.TITLE_ICON[band], !title);
        }
        shiftFooterAnchors();
    }

    /**
     * Skips the call when the semantic already has the requested state.
     */
    private void applyHidden(SlotSemantic semantic, boolean hidden) {
        Boolean applied = appliedHidden.get(semantic);
        if (applied != null && applied == hidden) {
            return;
        }
        appliedHidden.put(semantic, hidden);
        setSlotsHidden(semantic, hidden);
    }

    @Override
    public void drawBG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY, float partialTicks) {
        this.tableHeader.copy().dest(offsetX, offsetY).blit(guiGraphics);
        for (int band = 0; band < bands; band++) {
            int rowY = offsetY + this.tableTop + band * this.bandHeight;
            if (bandIsTitle(band)) {
                titleBand(band).copy().dest(offsetX, rowY).blit(guiGraphics);
            } else {
                slotsBand(band).copy().dest(offsetX, rowY).blit(guiGraphics);
            }
        }
        this.tableFooter.copy().dest(offsetX, offsetY + footerTop).blit(guiGraphics);

        drawBar(guiGraphics, offsetX, offsetY, this.storageBar, this.storageBarOverlay,
                this.getMenu().currentEnergy, this.getMenu().totalCapacity);
        drawBar(guiGraphics, offsetX, offsetY, this.inputBar, this.inputBarOverlay,
                this.getMenu().currentInputRate, this.getMenu().totalInputRate);

        drawComponentSlotOverlays(guiGraphics, offsetX, offsetY);
    }

    /**
     * Always draws the empty track, then a left-aligned slice of the overlay. For example, track
     * width 100 and 250 of 1000 give a ratio of 0.25 and a 25 pixel fill. Current values above max
     * clamp to a full bar, the width is capped at the overlay width, and a max of zero or less
     * leaves only the track.
     */
    private void drawBar(GuiGraphics guiGraphics, int offsetX, int offsetY, Blitter track, Blitter overlay, long current,
                         long max) {
        int x = offsetX + track.getSrcX();
        int y = offsetY + barY(track.getSrcY());
        track.copy().dest(x, y).blit(guiGraphics);
        if (max <= 0) {
            return;
        }
        double ratio = Mth.clamp((double) current / (double) max, 0.0D, 1.0D);
        int fillWidth = Math.min((int) Math.round(track.getSrcWidth() * ratio), overlay.getSrcWidth());
        if (fillWidth <= 0) {
            return;
        }
        overlay.copy()
                .src(overlay.getSrcX(), overlay.getSrcY(), fillWidth, overlay.getSrcHeight())
                .dest(x, y)
                .blit(guiGraphics);
    }

    /**
     * Bar images' source y doubles as their layout y, shifted with the footer.
     */
    private int barY(int srcY) {
        return srcY + footerDelta;
    }

    private Blitter titleBand(int band) {
        return edgeVariant(band, rowTextTop, rowTextMiddle, rowTextBottom);
    }

    private Blitter slotsBand(int band) {
        return edgeVariant(band, rowSlotsTop, rowSlotsMiddle, rowSlotsBottom);
    }

    /**
     * Band 0 uses the top image and the last visible band uses the bottom image; the check for
     * band 0 comes first, so a single band would get the top image.
     */
    private Blitter edgeVariant(int band, Blitter top, Blitter middle, Blitter bottom) {
        if (band <= 0) {
            return top;
        }
        return band >= bands - 1 ? bottom : middle;
    }

    /**
     * Draws slot frames only on bands that hold a slot row.
     */
    private void drawComponentSlotOverlays(GuiGraphics guiGraphics, int offsetX, int offsetY) {
        for (int band = 0; band < bands; band++) {
            if (bandIsTitle(band) || bandMark(band).equals(EMPTY_MARK)) {
                continue;
            }
            for (Slot slot : getMenu().getSlots(EnergyModuleSlotSemantics.componentSemantic(band))) {
                this.componentSlot.copy().dest(offsetX + slot.x, offsetY + slot.y).blit(guiGraphics);
            }
        }
    }

    @Override
    public void drawFG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY) {
        for (int band = 0; band < bands; band++) {
            // Only title bands draw the tier line and the selection highlight; component-slot
            // bands and empty bands draw neither.
            EnergyCellTier tier = bandTiers[band];
            if (tier == null || !bandIsTitle(band)) {
                continue;
            }
            // Position within the screen image, since `drawFG` coordinates are image-relative,
            // unlike `drawBG`.
            int rowY = this.tableTop + band * this.bandHeight;
            Slot iconSlot = titleIconSlot(band);
            int textX = iconSlot != null ? iconSlot.x + TITLE_TEXT_INSET_X : TITLE_TEXT_NO_ICON_X;
            int textY = (iconSlot != null ? iconSlot.y : rowY) + TITLE_TEXT_INSET_Y;
            // A band is selected when its tier id equals the menu's `selectedTier`; that band gets
            // a translucent fill and is drawn in the selection colour.
            boolean selected = tier.id().equals(getMenu().selectedTier);
            if (selected) {
                int highlight = SELECTION_ALPHA << 24 | (this.selectionColor & 0xFFFFFF);
                guiGraphics.fill(2, rowY + 1, BAND_RIGHT_EDGE, rowY + bandHeight - 1, highlight);
            }
            int color = selected ? this.selectionColor : this.textColor;
            // Reads as the tier block name, module count, then assembled over capacity, with two
            // spaces between parts.
            MutableComponent line = Component.empty()
                    .append(tierName(tier))
                    .append(TITLE_TEXT_GAP_TEXT)
                    .append(Component.translatable("gui.ae2modularcells.tier_group_count", bandCounts[band]))
                    .append(TITLE_TEXT_GAP_TEXT)
                    .append(Component.translatable("gui.ae2modularcells.tier_assembly_count",
                            bandAssembled[band], bandCapacity[band]));
            drawTitleLine(guiGraphics, line, textX, textY, color);
        }

        drawComponentCounts(guiGraphics);

        drawBarValues(guiGraphics);
    }

    /**
     * Counts come from `slotCounts` by menu slot index; an index outside the parsed array, or a
     * count of zero, draws nothing.
     */
    private void drawComponentCounts(GuiGraphics guiGraphics) {
        NumberDisplayMode mode = NumberDisplayMode.current();
        for (int band = 0; band < bands; band++) {
            if (bandIsTitle(band) || bandMark(band).equals(EMPTY_MARK)) {
                continue;
            }
            for (Slot slot : getMenu().getSlots(EnergyModuleSlotSemantics.componentSemantic(band))) {
                int count = slot.index >= 0 && slot.index < slotCounts.length ? slotCounts[slot.index] : 0;
                if (count <= 0) {
                    continue;
                }
                drawSlotCount(guiGraphics, mode.format(count), slot.x, slot.y);
            }
        }
    }

    /**
     * Right-aligns the count in the slot's bottom-right corner within a 12 pixel budget. For
     * example, text 24 wide scales to 0.5 and starts at `slotX` + 16 - 2 - 12 = `slotX` + 2. Below
     * the 0.35 floor, the text spills left of the slot.
     */
    private void drawSlotCount(GuiGraphics guiGraphics, String text, int slotX, int slotY) {
        int available = SLOT_SIZE - 2 * SLOT_COUNT_INSET;
        int width = this.font.width(text);
        float scale = width <= available
                ? 1.0F
                : Math.max(SLOT_COUNT_MIN_SCALE, (float) available / (float) width);
        int drawX = slotX + SLOT_SIZE - SLOT_COUNT_INSET - Math.round(width * scale);
        int drawY = slotY + SLOT_SIZE - SLOT_COUNT_INSET - Math.round(this.font.lineHeight * scale);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(drawX, drawY, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(this.font, text, 0, 0, 0xFFFFFF, true);
        guiGraphics.pose().popPose();
    }

    /**
     * Shrinks the line to fit between x and the band edge. For example, x 44 leaves 180 pixels, so
     * a 240 pixel line is drawn at 0.75. Text that already fits is drawn without a pose transform.
     */
    private void drawTitleLine(GuiGraphics guiGraphics, Component line, int x, int y, int color) {
        String text = line.getString();
        int available = Math.max(1, BAND_RIGHT_EDGE - x);
        int width = this.font.width(text);
        float scale = width <= available
                ? 1.0F
                : Math.max(TITLE_MIN_SCALE, (float) available / (float) width);
        if (scale >= 1.0F) {
            guiGraphics.drawString(this.font, line, x, y, color, false);
            return;
        }
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(this.font, line, 0, 0, color, false);
        guiGraphics.pose().popPose();
    }

    /**
     * Returns the first slot under the band's icon semantic, or null when the menu has none.
     */
    private @Nullable Slot titleIconSlot(int band) {
        List<Slot> slots = this.getMenu().getSlots(EnergyModuleSlotSemantics.TITLE_ICON[band]);
        return slots.isEmpty() ? null : slots.get(0);
    }

    /**
     * A right-click on a title icon selects that tier group and consumes the click; every other
     * click goes to the base screen.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == InputConstants.MOUSE_BUTTON_RIGHT) {
            String tierId = titleTierAt(mouseX, mouseY);
            if (tierId != null) {
                this.getMenu().selectGroup(tierId);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Only title bands with a tier and an icon slot can match. `isHovering` takes the slot's
     * image-relative position and a 16 pixel square.
     */
    private @Nullable String titleTierAt(double mouseX, double mouseY) {
        for (int band = 0; band < bands; band++) {
            if (!bandIsTitle(band)) {
                continue;
            }
            EnergyCellTier tier = bandTiers[band];
            if (tier == null) {
                continue;
            }
            List<Slot> slots = this.getMenu().getSlots(EnergyModuleSlotSemantics.TITLE_ICON[band]);
            if (slots.isEmpty()) {
                continue;
            }
            Slot slot = slots.get(0);
            if (isHovering(slot.x, slot.y, SLOT_SIZE, SLOT_SIZE, mouseX, mouseY)) {
                return tier.id();
            }
        }
        return null;
    }

    /**
     * Out-of-range bands count as not being titles, so callers need no bounds check.
     */
    private boolean bandIsTitle(int band) {
        return band >= 0 && band < bandTitleFlags.length && bandTitleFlags[band];
    }

    /**
     * Out-of-range or unset bands read as empty.
     */
    private String bandMark(int band) {
        if (band < 0 || band >= bandMarks.length) {
            return EMPTY_MARK;
        }
        String mark = bandMarks[band];
        return mark == null ? EMPTY_MARK : mark;
    }

    /**
     * Rebuilds rows only when the joined snapshot string differs from the last one; a null
     * snapshot counts as empty. The per-band window below is refilled on every call, because
     * `rowOffset` can change without the snapshots changing.
     */
    private void refreshLocalRows() {
        String structure = getMenu().structureSnapshot != null ? getMenu().structureSnapshot : "";
        String kindsSnapshot = getMenu().kindSnapshot != null ? getMenu().kindSnapshot : "";
        String assembledSnapshot = getMenu().assemblySnapshot != null ? getMenu().assemblySnapshot : "";
        String slotCountSnapshot = getMenu().slotCountSnapshot != null ? getMenu().slotCountSnapshot : "";
        String marker = structure + "|" + kindsSnapshot + "|" + assembledSnapshot + "|" + slotCountSnapshot;
        if (!marker.equals(lastSnapshot)) {
            lastSnapshot = marker;
            localRows.clear();
            List<EnergyCellTier> tiers = ModularCellTiers.all();

            // Each character of the structure snapshot encodes a tier index as an offset from 'a'.
            int[] moduleCounts = new int[tiers.size()];
            for (int index = 0; index < structure.length(); index++) {
                int code = structure.charAt(index) - 'a';
                if (code >= 0 && code < moduleCounts.length) {
                    moduleCounts[code]++;
                }
            }
            this.tierModuleCounts = moduleCounts;
            this.tierAssembled = parseCounts(assembledSnapshot, tiers.size());
            int[] kinds = parseCounts(kindsSnapshot, tiers.size());

            // `TerminalRows.build` fills `localRows` from the per-tier module counts and kinds.
            TerminalRows.build(index -> moduleCounts[index], index -> kinds[index], localRows);
            // Sized for twelve slots in each of up to twelve bands, 144 entries.
            this.slotCounts = parseCounts(slotCountSnapshot, SLOTS_PER_ROW * MAX_ROWS);
            appliedHidden.clear();
        }

        // Band i shows row `rowOffset` + i. For example, with offset 3, band 0 shows row 3.
        List<EnergyCellTier> tiers = ModularCellTiers.all();
        for (int band = 0; band < SLOTS_PER_ROW; band++) {
            int rowIndex = getMenu().rowOffset + band;
            TerminalRows.Row row = rowIndex >= 0 && rowIndex < localRows.size()
                    ? localRows.get(rowIndex)
                    : null;
            boolean title = row != null && row.title();
            this.bandTitleFlags[band] = title;
            this.bandTiers[band] = row == null ? null : row.tier();
            int tierIndex = row == null ? -1 : ModularCellTiers.indexOf(row.tier());
            int modules = tierIndex >= 0 && tierIndex < tierModuleCounts.length ? tierModuleCounts[tierIndex] : 0;
            this.bandCounts[band] = modules;
            this.bandAssembled[band] = tierIndex >= 0 && tierIndex < tierAssembled.length ? tierAssembled[tierIndex] : 0;
            // Capacity is the module count times the tier's component slots, so 2 modules with 6
            // slots each give 12.
            this.bandCapacity[band] = tierIndex >= 0 && tierIndex < tiers.size()
                    ? modules * tiers.get(tierIndex).componentSlots()
                    : 0;
            if (row == null) {
                this.bandMarks[band] = EMPTY_MARK;
            } else if (title) {
                this.bandMarks[band] = BAND_TITLE_PREFIX + row.tier().id();
            } else {
                this.bandMarks[band] = BAND_SLOTS_PREFIX + row.tier().id();
            }
        }
    }

    /**
     * Parses a comma-separated list into a fixed-size array. Missing, negative or non-numeric
     * entries become 0, and extra entries are dropped; for example, "3, x,-2" with size 4 gives
     * [3,0,0,0].
     */
    private static int[] parseCounts(String snapshot, int size) {
        int[] result = new int[size];
        if (snapshot.isEmpty()) {
            return result;
        }
        String[] parts = snapshot.split(",");
        for (int index = 0; index < Math.min(parts.length, size); index++) {
            try {
                result[index] = Math.max(0, Integer.parseInt(parts[index].trim()));
            } catch (NumberFormatException ignored) {
                result[index] = 0;
            }
        }
        return result;
    }

    /**
     * Labels and values are all moved by the same footer shift as the bars.
     */
    private void drawBarValues(GuiGraphics guiGraphics) {
        EnergyModuleTerminalMenu menu = this.getMenu();
        int delta = this.footerDelta;
        this.playerInventoryTitle.draw(guiGraphics, this.font, delta, this.textColor);
        this.storageLabel.draw(guiGraphics, this.font, delta, this.textColor);
        this.inputLabel.draw(guiGraphics, this.font, delta, this.textColor);
        drawValue(guiGraphics,
                barValue("gui.ae2modularcells.storage.value", menu.currentEnergy, menu.totalCapacity),
                this.barValueX, this.storageValueBaseY + delta);
        drawValue(guiGraphics,
                barValue("gui.ae2modularcells.input.value", menu.currentInputRate, menu.totalInputRate),
                this.barValueX, this.inputValueBaseY + delta);
    }

    /**
     * Scales the value to fit between x and 12 pixels short of the image's right edge, never below
     * 0.4.
     */
    private void drawValue(GuiGraphics guiGraphics, Component text, int x, int y) {
        String line = text.getString();
        int available = Math.max(1, this.imageWidth - BAR_VALUE_RIGHT_MARGIN - x);
        int width = this.font.width(line);
        float scale = width <= available
                ? 1.0F
                : Math.max(VALUE_MIN_SCALE, (float) available / (float) width);
        if (scale >= 1.0F) {
            guiGraphics.drawString(this.font, text, x, y, this.textColor, false);
            return;
        }
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(this.font, text, 0, 0, this.textColor, false);
        guiGraphics.pose().popPose();
    }

    /**
     * Negative readings are shown as zero.
     */
    private static Component barValue(String key, long current, long max) {
        NumberDisplayMode mode = NumberDisplayMode.current();
        return Component.translatable(key, mode.format(Math.max(0, current)), mode.format(Math.max(0, max)));
    }

    /**
     * Adds a terminal-style toggle, which changes the band count, and a number display mode
     * cycler, which changes how counts and values are formatted.
     */
    private void addToolbarButtons() {
        addToLeftToolbar(new SettingToggleButton<>(
                Settings.TERMINAL_STYLE,
                AEConfig.instance().getTerminalStyle(),
                this::toggleTerminalStyle));
        addToLeftToolbar(new DisplayModeButton(NumberDisplayMode::cycle));
    }

    /**
     * Saves the new style to the AE config, updates the button, then lays the screen out again.
     */
    private void toggleTerminalStyle(SettingToggleButton<TerminalStyle> button, boolean backwards) {
        TerminalStyle next = button.getNextValue(backwards);
        AEConfig.instance().setTerminalStyle(next);
        button.set(next);
        reinitialize();
    }

    private void reinitialize() {
        // Iterates over a copy because removing widgets changes `children()`.
        new ArrayList<>(children()).forEach(this::removeWidget);
        appliedHidden.clear();
        init();
    }

    /**
     * Runs before each frame: refreshes rows and slot visibility, then keeps the menu's visible
     * row count, the scrollbar range and the row offset in agreement.
     */
    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();

        applySlotVisibility();

        int localRowCount = localRows.size();
        // Sends the current offset to the menu again whenever the number of locally built rows
        // changes.
        if (localRowCount != syncedRows) {
            syncedRows = localRowCount;
            getMenu().setRowOffset(getMenu().rowOffset);
        }

        if (getMenu().visibleRows != bands) {
            getMenu().setVisibleRows(bands);
        }

        // For example, 10 total rows with 6 visible give a scroll range of 0 to 4. A scroll
        // position past the new maximum is pulled back before it is sent to the menu.
        int visible = Math.max(1, getMenu().visibleRows);
        int maxScroll = Math.max(0, getMenu().totalRows - visible);
        this.tableScrollbar.setHeight(Math.max(1, bands * bandHeight - 2));
        this.tableScrollbar.setRange(0, maxScroll, visible);
        if (this.tableScrollbar.getCurrentScroll() > maxScroll) {
            this.tableScrollbar.setCurrentScroll(maxScroll);
        }
        int wanted = this.tableScrollbar.getCurrentScroll();
        if (wanted != getMenu().rowOffset) {
            getMenu().setRowOffset(wanted);
        }
    }

    @Override
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        // Component slots with a positive installed count get an extra tooltip line showing that
        // count.
        ArrayList<Component> lines = new ArrayList<>(super.getTooltipFromContainerItem(stack));
        Slot slot = this.hoveredSlot;
        if (slot != null && isComponentSlot(slot)) {
            int count = slot.index >= 0 && slot.index < slotCounts.length ? slotCounts[slot.index] : 0;
            if (count > 0) {
                lines.add(Component.translatable("gui.ae2modularcells.slot_installed", count));
            }
        }
        return lines;
    }

    /**
     * Matches the slot's semantic by identity against each band's component semantic.
     */
    private boolean isComponentSlot(Slot slot) {
        SlotSemantic semantic = getMenu().getSlotSemantic(slot);
        if (semantic == null) {
            return false;
        }
        for (int band = 0; band < SLOTS_PER_ROW; band++) {
            if (semantic == EnergyModuleSlotSemantics.componentSemantic(band)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the registered module block's name for the tier, or empty text when the tier or block
     * is missing.
     */
    private static Component tierName(@Nullable EnergyCellTier tier) {
        if (tier == null) {
            return Component.empty();
        }
        EnergyCellModuleBlock block = AEModularCellsRegistries.moduleBlock(tier);
        return block == null ? Component.empty() : block.getName();
    }
}
