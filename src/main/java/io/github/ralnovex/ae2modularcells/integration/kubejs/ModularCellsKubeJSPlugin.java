/*
 * Registers a KubeJS builder type under the block registry so scripts can declare energy cell
 * module blocks. Each declared id gets its own ModuleBlockBuilder.
 */
package io.github.ralnovex.ae2modularcells.integration.kubejs;

import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.registry.BuilderTypeRegistry;

import io.github.ralnovex.ae2modularcells.AE2ModularCells;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public class ModularCellsKubeJSPlugin implements KubeJSPlugin {

    /**
     * This id is the type name scripts use to pick this builder, placed in the mod's namespace.
     */
    public static final ResourceLocation MODULE_BLOCK_TYPE =
            AE2ModularCells.makeId("module");

    @Override
    public void registerBuilderTypes(BuilderTypeRegistry registry) {
        registry.of(Registries.BLOCK, types ->
                types.add(MODULE_BLOCK_TYPE, ModuleBlockBuilder.class, ModuleBlockBuilder::new));
    }
}
