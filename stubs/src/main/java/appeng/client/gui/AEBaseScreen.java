// Stand-in for AE2's AEBaseScreen: a menu screen laid out by a ScreenStyle (panel size, slot positions, texts, widgets, left toolbar).
package appeng.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import appeng.client.Point;
import appeng.client.gui.style.Blitter;
import appeng.client.gui.style.PaletteColor;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.style.SlotPosition;
import appeng.client.gui.style.Text;
import appeng.client.gui.widgets.ITooltip;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantic;
import appeng.menu.slot.AppEngSlot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * {@link #render} runs {@link #updateBeforeRender()}, {@link #drawBG} (panel position as offset),
 * the widgets, the visible slots, the style's visible texts and {@link #drawFG} (both with the
 * pose moved to the panel, so they draw in panel coordinates), then the tooltip. Slot clicks go
 * to the server menu through {@link AEBaseMenu#clickFromClient}.
 */
public abstract class AEBaseScreen<T extends AEBaseMenu> extends AbstractContainerScreen<T> {
    private static final int SLOT_SPACING = 18;
    private static final int TOOLBAR_X = -18;
    private static final int TOOLBAR_TOP = 8;
    private static final int TOOLBAR_SPACING = 20;

    protected final ScreenStyle style;
    protected final WidgetContainer widgets;
    private final List<Button> leftToolbar = new ArrayList<>();
    private final Set<String> hiddenTexts = new HashSet<>();
    private final Set<SlotSemantic> hiddenSlots = new HashSet<>();

    public AEBaseScreen(T menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title);
        this.style = style;
        this.widgets = new WidgetContainer(style);
        this.imageWidth = style.getWidth();
        this.imageHeight = style.getHeight();
    }

    /** Centres the panel, places the slots and widgets from the style and adds the left toolbar. */
    @Override
    protected void init() {
        super.init();
        Rect2i panel = new Rect2i(0, 0, imageWidth, imageHeight);
        positionSlots(panel);
        widgets.populateScreen(panel);
        int y = topPos + TOOLBAR_TOP;
        for (Button button : leftToolbar) {
            button.setX(leftPos + TOOLBAR_X);
            button.setY(y);
            y += TOOLBAR_SPACING;
            if (!children().contains(button)) {
                addRenderableWidget(button);
            }
        }
    }

    private void positionSlots(Rect2i panel) {
        Map<SlotSemantic, Integer> placed = new HashMap<>();
        for (Slot slot : menu.slots) {
            SlotSemantic semantic = menu.getSlotSemantic(slot);
            SlotPosition position = semantic == null ? null : style.getSlots().get(semantic.id());
            if (position == null) {
                continue;
            }
            int i = placed.merge(semantic, 1, Integer::sum) - 1;
            int columns = position.getColumns() != null ? position.getColumns() : Integer.MAX_VALUE;
            Point origin = position.resolve(panel);
            slot.x = origin.getX() + (i % columns) * SLOT_SPACING;
            slot.y = origin.getY() + (i / columns) * SLOT_SPACING;
        }
    }

    public <B extends Button> B addToLeftToolbar(B button) {
        leftToolbar.add(button);
        return button;
    }

    /** Hides (or shows again) the style text {@code id}. */
    public void setTextHidden(String id, boolean hidden) {
        if (hidden) {
            hiddenTexts.add(id);
        } else {
            hiddenTexts.remove(id);
        }
    }

    /** Hidden slots are not drawn, hovered or clicked. */
    public void setSlotsHidden(SlotSemantic semantic, boolean hidden) {
        if (hidden) {
            hiddenSlots.add(semantic);
        } else {
            hiddenSlots.remove(semantic);
        }
    }

    // ===== Rendering =====

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        updateBeforeRender();
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    protected void updateBeforeRender() {
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        drawBG(guiGraphics, leftPos, topPos, mouseX, mouseY, partialTick);
    }

    /** Draws the style's background at the panel position. */
    public void drawBG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY,
            float partialTicks) {
        Blitter background = style.getBackground();
        if (background != null) {
            background.dest(offsetX, offsetY).blit(guiGraphics);
        }
    }

    /** The style's visible texts, then {@link #drawFG}. */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        Rect2i panel = new Rect2i(0, 0, imageWidth, imageHeight);
        for (Map.Entry<String, Text> entry : style.getText().entrySet()) {
            if (!hiddenTexts.contains(entry.getKey())) {
                Point at = entry.getValue().getPosition().resolve(panel);
                guiGraphics.drawString(font, entry.getValue().getText(), at.getX(), at.getY(),
                        style.getColor(PaletteColor.DEFAULT_TEXT_COLOR).toARGB(), false);
            }
        }
        drawFG(guiGraphics, leftPos, topPos, mouseX, mouseY);
    }

    public void drawFG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY) {
    }

    @Override
    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        if (slot instanceof AppEngSlot appEngSlot && appEngSlot.isHideAmount()) {
            ItemStack stack = slot.getItem();
            if (!stack.isEmpty()) {
                guiGraphics.renderItem(stack, slot.x, slot.y);
            }
            return;
        }
        super.renderSlot(guiGraphics, slot);
    }

    @Override
    protected boolean isSlotVisible(Slot slot) {
        return super.isSlotVisible(slot) && !hiddenSlots.contains(menu.getSlotSemantic(slot));
    }

    /** The hovered slot's tooltip, else the tooltip of a widget whose tooltip area is under the mouse. */
    @Override
    protected void renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (hoveredSlot != null && hoveredSlot.hasItem()) {
            super.renderTooltip(guiGraphics, mouseX, mouseY);
            return;
        }
        for (GuiEventListener child : children()) {
            if (child instanceof ITooltip tooltip && tooltip.isTooltipAreaVisible()
                    && tooltip.getTooltipArea().contains(mouseX, mouseY)) {
                guiGraphics.renderComponentTooltip(font, tooltip.getTooltipMessage(), mouseX, mouseY);
                return;
            }
        }
    }

    // ===== Input =====

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        menu.clickFromClient(slotId, button, type);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY) || widgets.onMouseWheel(scrollY);
    }
}
