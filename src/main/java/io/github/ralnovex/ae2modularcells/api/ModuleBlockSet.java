package io.github.ralnovex.ae2modularcells.api;

import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.block.EnergyCellModuleBlock;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * One tier's module block together with its item and block entity type.
 *
 * <p>{@link ModularCellsApi#allModuleBlockSets()} resolves deferred registrations into these
 * records, so lookup sites never see unresolved holders.
 */
public record ModuleBlockSet(
        EnergyCellTier tier,
        ResourceLocation id,
        EnergyCellModuleBlock block,
        BlockItem item,
        BlockEntityType<EnergyCellModuleBlockEntity> blockEntity) {
}
