/*
 * Holds one tier's three deferred registry holders (block, item and block entity type) and turns
 * them into a plain ModuleBlockSet once all three are bound. allModuleBlockSets calls isBound
 * before resolve and skips any set that is not yet bound.
 */
package io.github.ralnovex.ae2modularcells.api;

import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.block.EnergyCellModuleBlock;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * A module block set registered through {@code DeferredRegister}; it can only be resolved once all
 * three holders are bound.
 */
public record DeferredModuleBlockSet(
        EnergyCellTier tier,
        String name,
        DeferredBlock<EnergyCellModuleBlock> block,
        DeferredItem<BlockItem> item,
        DeferredHolder<BlockEntityType<?>, BlockEntityType<EnergyCellModuleBlockEntity>> blockEntity) {

    /**
     * True only when all three holders are bound; if any one is unbound, resolve would fail on
     * that holder's get().
     */
    public boolean isBound() {
        return this.block.isBound() && this.item.isBound() && this.blockEntity.isBound();
    }

    public ModuleBlockSet resolve() {
        // The id comes from the block holder, not from the name field; validateAll then looks up
        // the item and block entity type under that same block id.
        return new ModuleBlockSet(this.tier, this.block.getId(), this.block.get(), this.item.get(),
                this.blockEntity.get());
    }
}
