package io.github.ralnovex.ae2modularcells.common.block;

import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;
import io.github.ralnovex.ae2modularcells.common.block.entity.MonitorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Monitor block, one instance per kind. It joins a structure like a module but holds no energy;
 * FACING is its front, FORMED and FILL mirror the linked core.
 */
public class MonitorBlock extends Block implements StructurePart, EntityBlock {

    public enum Kind { ENERGY, FLOW }

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 4);

    private final Kind kind;
    @Nullable
    private BlockEntityType<MonitorBlockEntity> blockEntityType;

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, FORMED, FILL);
    }

    public MonitorBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        // Unformed until a core links it. FACING and FILL keep their first values.
        this.registerDefaultState(this.defaultBlockState().setValue(FORMED, false));
    }

    public Kind kind() {
        return kind;
    }

    /** Handed over once the block entity type is built; until then no block entity is created. */
    public void setBlockEntityType(BlockEntityType<MonitorBlockEntity> type) {
        this.blockEntityType = type;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityType == null ? null : blockEntityType.create(pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the player who places it.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState updateShape(BlockState state, Direction facing, BlockState facingState,
                                  LevelAccessor level, BlockPos pos, BlockPos facingPos) {
        if (level.getBlockEntity(pos) instanceof MonitorBlockEntity monitor) {
            // The model connects towards neighbouring parts, so a neighbour change requests it again.
            monitor.requestModelDataUpdate();
        }
        return super.updateShape(state, facing, facingState, level, pos, facingPos);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // FACING, FORMED or FILL writes on the same block do not rescan.
        if (level.isClientSide() || oldState.is(state.getBlock())) {
            return;
        }
        EnergyCellModuleBlockEntity.rebuildAtNeighbour(level, pos);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!level.isClientSide() && !newState.is(state.getBlock())) {
            // Marked first, so the dissolve below does not write FORMED on a block that is going away.
            if (level.getBlockEntity(pos) instanceof MonitorBlockEntity monitor) {
                monitor.markBeingRemoved();
            }
            EnergyCellModuleBlockEntity.rebuildAtNeighbour(level, pos);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
