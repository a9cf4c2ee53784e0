/*
 * Adds three tier stats to the tooltip of any item stack that places an EnergyCellModuleBlock.
 * Base capacity and max input rate are formatted by the number display mode that is current when
 * the tooltip is built. The component slot count is passed as a plain integer. All other stacks
 * are left untouched.
 */
package io.github.ralnovex.ae2modularcells.client;

import io.github.ralnovex.ae2modularcells.AE2ModularCells;
import io.github.ralnovex.ae2modularcells.client.gui.NumberDisplayMode;
import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.block.EnergyCellModuleBlock;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = AE2ModularCells.MOD_ID, value = Dist.CLIENT)
public final class ModuleTooltipHandler {

    /**
     * Each translation key is given exactly one argument below.
     */
    private static final String BASE_CAPACITY = "tooltip.ae2modularcells.base_capacity";
    private static final String BASE_INPUT_RATE_CAP = "tooltip.ae2modularcells.base_input_rate_cap";
    private static final String COMPONENT_SLOTS = "tooltip.ae2modularcells.component_slots";

    private ModuleTooltipHandler() {
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        EnergyCellModuleBlock module = moduleBlockOf(event.getItemStack());
        if (module == null)
            return;

        EnergyCellTier tier = module.tier();
        // The mode is read on every tooltip event, so a change of display mode shows up the next
        // time a tooltip is built.
        NumberDisplayMode mode = NumberDisplayMode.current();

        List<Component> lines = event.getToolTip();
        lines.add(Component.translatable(BASE_CAPACITY, mode.format(tier.baseCapacity())));
        // The input-rate line shows the tier's maxInputRate value.
        lines.add(Component.translatable(BASE_INPUT_RATE_CAP, mode.format(tier.maxInputRate())));
        // The slot count is not run through the display mode, so it always appears as a whole
        // number.
        lines.add(Component.translatable(COMPONENT_SLOTS, tier.componentSlots()));
    }

    /**
     * Returns null for empty stacks, for items that are not block items, and for block items that
     * place some other block.
     */
    private static EnergyCellModuleBlock moduleBlockOf(ItemStack stack) {
        if (stack.isEmpty())
            return null;

        if (stack.getItem() instanceof BlockItem blockItem
                && blockItem.getBlock() instanceof EnergyCellModuleBlock module)
            return module;

        return null;
    }
}
