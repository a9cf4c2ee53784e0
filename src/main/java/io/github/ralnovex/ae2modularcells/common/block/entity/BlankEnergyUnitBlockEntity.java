/*
 * Block entity with no fields or behaviour of its own. It only passes its type, position and state
 * to the AE2 base block entity.
 */
package io.github.ralnovex.ae2modularcells.common.block.entity;

import appeng.blockentity.AEBaseBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlankEnergyUnitBlockEntity extends AEBaseBlockEntity {

    public BlankEnergyUnitBlockEntity(BlockEntityType<?> blockEntityType, BlockPos pos, BlockState blockState) {
        super(blockEntityType, pos, blockState);
    }
}
