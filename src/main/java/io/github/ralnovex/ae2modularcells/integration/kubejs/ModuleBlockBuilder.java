/*
 * Lets KubeJS scripts define an energy cell module tier and its block through chained setters. The
 * tier, the block and the late tier registration are each built lazily and cached, so every caller
 * shares one instance. Because tier() takes its values the first time it runs, setters only take
 * effect if they are called before any object is created. createAdditionalObjects adds an item
 * builder and a block entity builder. Both hold this builder and call back into block() and
 * tier(), so the block, item and block entity type all share one tier.
 */
package io.github.ralnovex.ae2modularcells.integration.kubejs;

import dev.latvian.mods.kubejs.registry.AdditionalObjectRegistry;
import dev.latvian.mods.kubejs.registry.BuilderBase;

import io.github.ralnovex.ae2modularcells.api.ModularCellsApi;
import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.block.EnergyCellModuleBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ModuleBlockBuilder extends BuilderBase<EnergyCellModuleBlock> {

    /**
     * These defaults apply to any value a script leaves unset.
     */
    private long baseCapacity = 200_000L;
    private long baseTransferRate = 1_000L;
    private int componentSlots = 1;
    private long maxTransferRate = 16_000L;
    private long maxInputRate = 8_000L;
    private String tierId;

    private EnergyCellTier tier;
    private EnergyCellModuleBlock block;
    private ModuleItemBuilder itemBuilder;

    public ModuleBlockBuilder(ResourceLocation id) {
        super(id);
    }

    public ModuleBlockBuilder capacity(long value) {
        this.baseCapacity = value;
        return this;
    }

    public ModuleBlockBuilder transferRate(long value) {
        this.baseTransferRate = value;
        return this;
    }

    public ModuleBlockBuilder componentSlots(int value) {
        this.componentSlots = value;
        return this;
    }

    public ModuleBlockBuilder maxTransferRate(long value) {
        this.maxTransferRate = value;
        return this;
    }

    public ModuleBlockBuilder maxInputRate(long value) {
        this.maxInputRate = value;
        return this;
    }

    public ModuleBlockBuilder tierId(String value) {
        this.tierId = value;
        return this;
    }

    String tierId() {
        if (tierId == null) {
            String path = id.getPath();
            String suffix = "_energy_cell_module";
            // An id path like "iron_energy_cell_module" gives "iron", while a path without the
            // suffix, such as "iron", is used as-is.
            tierId = path.endsWith(suffix) ? path.substring(0, path.length() - suffix.length()) : path;
        }
        return tierId;
    }

    @Override
    public EnergyCellModuleBlock createObject() {
        return block();
    }

    EnergyCellModuleBlock block() {
        // Creating the block once means createObject and the item and block entity builders all
        // get the same block.
        if (block == null) {
            block = new EnergyCellModuleBlock(
                    tier(),
                    BlockBehaviour.Properties.of()
                            .strength(2.5f, 6.0f)
                            .requiresCorrectToolForDrops());
        }
        return block;
    }

    EnergyCellTier tier() {
        // The tier is built and registered only once, using the setter values as they stand at
        // this first call.
        if (tier == null) {
            tier = new EnergyCellTier(
                    tierId(),
                    baseCapacity,
                    baseTransferRate,
                    componentSlots,
                    maxTransferRate,
                    maxInputRate);
            // The tier is registered under the builder's namespace with the derived tier id, so
            // "kubejs:iron_energy_cell_module" registers as "kubejs:iron".
            ModularCellsApi.registerLateTier(
                    ResourceLocation.fromNamespaceAndPath(id.getNamespace(), tierId()), tier);
        }
        return tier;
    }

    @Override
    public void createAdditionalObjects(AdditionalObjectRegistry registry) {
        // The item builder is kept and passed on so the block entity builder can fetch the same
        // item.
        itemBuilder = new ModuleItemBuilder(id, this);
        registry.add(Registries.ITEM, itemBuilder);
        registry.add(Registries.BLOCK_ENTITY_TYPE, new ModuleBlockEntityBuilder(id, this, itemBuilder));
    }
}
