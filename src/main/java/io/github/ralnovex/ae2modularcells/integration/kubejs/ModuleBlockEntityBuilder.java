/*
 * Builds the block entity type for a script-defined module block once, then caches it.
 * createObject takes its block from the block builder and wires the block to the new type. It then
 * registers the whole set (tier, id, block, item and type) with the mod's API, which calls item()
 * on the item builder and so builds the item if it does not exist yet.
 */
package io.github.ralnovex.ae2modularcells.integration.kubejs;

import dev.latvian.mods.kubejs.registry.BuilderBase;

import io.github.ralnovex.ae2modularcells.api.ModularCellsApi;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;

import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ModuleBlockEntityBuilder extends BuilderBase<BlockEntityType<EnergyCellModuleBlockEntity>> {

    private final ModuleBlockBuilder blockBuilder;
    private final ModuleItemBuilder itemBuilder;
    private BlockEntityType<EnergyCellModuleBlockEntity> type;

    ModuleBlockEntityBuilder(
            ResourceLocation id, ModuleBlockBuilder blockBuilder, ModuleItemBuilder itemBuilder) {
        super(id);
        this.blockBuilder = blockBuilder;
        this.itemBuilder = itemBuilder;
    }

    @Override
    public BlockEntityType<EnergyCellModuleBlockEntity> createObject() {
        // Returning the cached type keeps a second call from building another type and registering
        // the set twice.
        if (type != null) {
            return type;
        }

        var block = blockBuilder.block();
        // The factory needs the type before it exists, so it reads it through a holder set right after building.
        var holder = new AtomicReference<BlockEntityType<EnergyCellModuleBlockEntity>>();
        type = BlockEntityType.Builder.of(
                        (pos, state) -> new EnergyCellModuleBlockEntity(holder.get(), pos, state),
                        block)
                .build(null);
        // The holder is filled before any block entity can be created, so the factory's
        // holder.get() finds the finished type.
        holder.setPlain(type);
        // This links the block to the new type so it can create its block entity.
        block.setBlockEntity(EnergyCellModuleBlockEntity.class, type, null, null);
        ModularCellsApi.registerModuleBlockSet(
                blockBuilder.tier(), id, block, itemBuilder.item(), type);
        return type;
    }
}
