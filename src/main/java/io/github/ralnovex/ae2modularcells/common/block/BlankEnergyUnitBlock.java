/*
 * Block with a BlankEnergyUnitBlockEntity behind it that adds no behaviour or state of its own
 * beyond AE2's base entity block.
 */
package io.github.ralnovex.ae2modularcells.common.block;

import appeng.block.AEBaseEntityBlock;

import io.github.ralnovex.ae2modularcells.common.block.entity.BlankEnergyUnitBlockEntity;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlankEnergyUnitBlock extends AEBaseEntityBlock<BlankEnergyUnitBlockEntity> {

    public BlankEnergyUnitBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
