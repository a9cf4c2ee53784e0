package io.github.ralnovex.ae2modularcells.integration.kubejs;

import dev.latvian.mods.kubejs.registry.BuilderBase;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

/**
 * Creates the BlockItem for a script-defined module block. It wraps the block taken from the
 * shared block builder, so the item and its block refer to the same instance.
 */
public class ModuleItemBuilder extends BuilderBase<BlockItem> {

    private final ModuleBlockBuilder blockBuilder;
    private BlockItem item;

    ModuleItemBuilder(ResourceLocation id, ModuleBlockBuilder blockBuilder) {
        super(id);
        this.blockBuilder = blockBuilder;
    }

    @Override
    public BlockItem createObject() {
        return item();
    }

    BlockItem item() {
        // The item is built on first use, whether that comes from KubeJS or from the block entity
        // builder, and then reused.
        if (item == null) {
            item = new BlockItem(blockBuilder.block(), new Item.Properties());
        }
        return item;
    }
}
