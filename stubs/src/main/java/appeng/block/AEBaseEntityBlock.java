// Stand-in for AE2's AEBaseEntityBlock: a block bound to one block entity class and type, which it creates and whose additional drops it spills on removal.
package appeng.block;

import appeng.blockentity.AEBaseBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class AEBaseEntityBlock<T extends AEBaseBlockEntity> extends Block implements EntityBlock {
    @Nullable
    private Class<T> blockEntityClass;
    @Nullable
    private BlockEntityType<T> blockEntityType;

    public AEBaseEntityBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Binds the block to its block entity; the tickers are kept by AE2 but unused here (always null). */
    public void setBlockEntity(Class<T> blockEntityClass, BlockEntityType<T> blockEntityType,
            @Nullable BlockEntityTicker<T> clientTicker, @Nullable BlockEntityTicker<T> serverTicker) {
        this.blockEntityClass = blockEntityClass;
        this.blockEntityType = blockEntityType;
    }

    @Nullable
    public T getBlockEntity(BlockGetter level, BlockPos pos) {
        var blockEntity = level.getBlockEntity(pos);
        return this.blockEntityClass != null && this.blockEntityClass.isInstance(blockEntity)
                ? this.blockEntityClass.cast(blockEntity)
                : null;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return this.blockEntityType == null ? null : this.blockEntityType.create(pos, state);
    }

    /**
     * On the server, removal or replacement by another block spills the block entity's additional drops
     * into the level, whatever the breaker holds.
     */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide() && !newState.is(state.getBlock())) {
            var blockEntity = getBlockEntity(level, pos);
            if (blockEntity != null) {
                blockEntity.addAdditionalDrops(level, pos, level.drops());
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
