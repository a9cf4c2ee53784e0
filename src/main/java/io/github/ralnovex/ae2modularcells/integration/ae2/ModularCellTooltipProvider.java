/*
 * Adds a structure section to AE2's in-game tooltip for energy cell module block entities. On the
 * server, StructureData writes whether the module is formed and its side length into the tooltip's
 * server data tag. On the client, StructureBody reads that same tag back to build the lines. Both
 * registrations use ID_STRUCTURE, which pairs the data provider with the body that reads it.
 */
package io.github.ralnovex.ae2modularcells.integration.ae2;

import appeng.api.integrations.igtooltip.ClientRegistration;
import appeng.api.integrations.igtooltip.CommonRegistration;
import appeng.api.integrations.igtooltip.TooltipBuilder;
import appeng.api.integrations.igtooltip.TooltipContext;
import appeng.api.integrations.igtooltip.TooltipProvider;
import appeng.api.integrations.igtooltip.providers.BodyProvider;
import appeng.api.integrations.igtooltip.providers.ServerDataProvider;

import io.github.ralnovex.ae2modularcells.AE2ModularCells;
import io.github.ralnovex.ae2modularcells.common.block.EnergyCellModuleBlock;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class ModularCellTooltipProvider implements TooltipProvider {

    private static final ResourceLocation ID_FORMED = AE2ModularCells.makeId("module_formed");
    /**
     * The path gets "_not_formed" appended to the path of ID_FORMED, so the unformed line has its
     * own id in the same namespace.
     */
    private static final ResourceLocation ID_NOT_FORMED = ID_FORMED.withSuffix("_not_formed");
    private static final ResourceLocation ID_STRUCTURE = AE2ModularCells.makeId("module_structure");
    private static final String TAG_FORMED = "formed";
    private static final String TAG_SIDE = "side";

    @Override
    public void registerCommon(CommonRegistration registration) {
        registration.addBlockEntityData(
                ID_STRUCTURE,
                EnergyCellModuleBlockEntity.class, new StructureData());
    }

    @Override
    public void registerClient(ClientRegistration registration) {
        registration.addBlockEntityBody(
                EnergyCellModuleBlockEntity.class,
                EnergyCellModuleBlock.class, ID_STRUCTURE,
                new StructureBody());
    }

    private static final class StructureData implements ServerDataProvider<EnergyCellModuleBlockEntity> {
        @Override
        public void provideServerData(Player player, EnergyCellModuleBlockEntity blockEntity,
                CompoundTag serverData) {
            boolean formed = blockEntity.isFormed();
            serverData.putBoolean(TAG_FORMED, formed);
            // An unformed module stores 1 and never calls stats(), so the side is only read from a
            // formed structure; the client shows no size for unformed modules anyway.
            serverData.putInt(TAG_SIDE, formed ? blockEntity.stats().side() : 1);
        }
    }

    private static final class StructureBody implements BodyProvider<EnergyCellModuleBlockEntity> {
        @Override
        public void buildTooltip(EnergyCellModuleBlockEntity blockEntity, TooltipContext context,
                TooltipBuilder tooltip) {
            CompoundTag data = context.serverData();
            // If the tag has no formed key, nothing is added, rather than guessing a formed or
            // unformed state.
            if (!data.contains(TAG_FORMED))
                return;

            // An unformed module gets a single line and no size line.
            if (!data.getBoolean(TAG_FORMED)) {
                tooltip.addLine(Component.translatable("jade.ae2modularcells.not_formed"), ID_NOT_FORMED);
                return;
            }

            tooltip.addLine(Component.translatable("jade.ae2modularcells.formed"), ID_FORMED);
            // The side value is passed as the translation argument, so a stored side of 3 fills
            // the size placeholder with 3.
            tooltip.addLine(Component.translatable("jade.ae2modularcells.module_size", data.getInt(TAG_SIDE)),
                    ID_STRUCTURE);
        }
    }

}
