package io.github.ralnovex.ae2modularcells.common.block.entity;

import appeng.blockentity.AEBaseBlockEntity;

import io.github.ralnovex.ae2modularcells.common.block.MonitorBlock;
import io.github.ralnovex.ae2modularcells.common.block.StructurePart;

import java.util.EnumSet;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitor peripheral: holds a back-reference to its formed core and caches the readouts it displays.
 */
public class MonitorBlockEntity extends AEBaseBlockEntity {
    private static final Logger LOG = LoggerFactory.getLogger(MonitorBlockEntity.class);

    @Nullable
    private BlockPos corePos;
    private int storagePercent;
    private long inputRate;
    private long throughput;

    public MonitorBlockEntity(BlockEntityType<?> blockEntityType, BlockPos pos, BlockState blockState) {
        super(blockEntityType, pos, blockState);
    }

    /** {@code true} only for the flow monitor. */
    public boolean isFlowMonitor() {
        return getBlockState().getBlock() instanceof MonitorBlock monitor
                && monitor.kind() == MonitorBlock.Kind.FLOW;
    }

    @Nullable
    public BlockPos corePos() {
        return corePos;
    }

    /** The linked core's input capability, or null when no core is resolved. The side is ignored. */
    @Nullable
    public IEnergyStorage getFeInput(@Nullable Direction side) {
        EnergyCellModuleBlockEntity core = resolveCore();
        return core == null ? null : core.getFeInput(null);
    }

    @Nullable
    private EnergyCellModuleBlockEntity resolveCore() {
        // Null when unlinked, not in a level, or when the stored position no longer holds a module
        // block entity. The core's formed state is not checked here.
        if (corePos == null || level == null) return null;
        return level.getBlockEntity(corePos) instanceof EnergyCellModuleBlockEntity core ? core : null;
    }

    public void setCorePos(@Nullable BlockPos corePos) {
        // Setting the same link again is a no-op: nothing is marked dirty and no blockstate is
        // written.
        if (Objects.equals(this.corePos, corePos)) return;
        this.corePos = corePos;
        setChanged();
        // Any link counts as formed, and clearing the link unforms the monitor.
        updateFormedState(corePos != null);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // If the stored core is loaded but no longer a formed module, drop the link and become unformed.
        if (corePos != null && level != null && level.isLoaded(corePos)) {
            if (!(level.getBlockEntity(corePos) instanceof EnergyCellModuleBlockEntity core)
                    || !core.isFormed()) {
                setCorePos(null);
                return;
            }
        }
        // A link whose core chunk is not loaded is kept, and the blockstate is synced to it. The
        // core is checked on a later load.
        updateFormedState(corePos != null);
    }

    public int storagePercent() {
        return storagePercent;
    }

    public long inputRate() {
        return inputRate;
    }

    public long throughput() {
        return throughput;
    }

    /**
     * Cache the controller's readouts, skipping the write when no readout moved beyond its step.
     * Returns whether a write occurred.
     */
    public boolean applyReadout(int storagePercent, long inputRate, long throughput) {
        if (sameDisplay(storagePercent, inputRate, throughput)) return false;
        this.storagePercent = storagePercent;
        this.inputRate = inputRate;
        this.throughput = throughput;
        setChanged();
        return true;
    }

    /**
     * Write the {@link MonitorBlock#FORMED} blockstate to match {@code formed}, only on actual change.
     * Skipped on the client, when removed or marked {@code beingRemoved}, or when the chunk isn't loaded.
     */
    private void updateFormedState(boolean formed) {
        if (level == null || level.isClientSide() || isRemoved() || beingRemoved || !level.hasChunkAt(worldPosition)) {
            return;
        }
        BlockState state = getBlockState();
        if (!(state.getBlock() instanceof MonitorBlock)) {
            // The position no longer holds a monitor block: log it, rate-limited to WARN_INTERVAL_TICKS.
            long now = level.getGameTime();
            if (now - lastWarnTick >= WARN_INTERVAL_TICKS) {
                lastWarnTick = now;
                LOG.warn("[结构] 写监控器成型态时发现位置上的方块已不是本模组的："
                        + "{} 现为 {}（写 FORMED={} 已跳过）",
                        worldPosition, state.getBlock(), formed);
            }
            return;
        }
        if (state.getValue(MonitorBlock.FORMED) != formed) {
            // UPDATE_CLIENTS sends the change to clients without notifying neighbours.
            level.setBlock(worldPosition, state.setValue(MonitorBlock.FORMED, formed), Block.UPDATE_CLIENTS);
        }
    }

    // One interval back, so the first warning is logged at any game time without overflowing.
    private long lastWarnTick = -WARN_INTERVAL_TICKS;
    /**
     * 100 ticks is five seconds at the normal 20 ticks per second.
     */
    private static final int WARN_INTERVAL_TICKS = 100;

    /** Readouts differing by less than these steps count as unchanged. */
    private static final int PERCENT_STEP = 1;
    private static final long RATE_STEP = 64;

    /**
     * Each readout is compared against the last written value, not the last offered one, so slow
     * drift still triggers a write once it adds up. With RATE_STEP 64, an input of 1000 then 1063
     * is unchanged, and 1000 then 1064 writes. A step of 1 means any whole-percent change writes.
     */
    private boolean sameDisplay(int percent, long in, long thru) {
        return Math.abs(storagePercent - percent) < PERCENT_STEP
                && Math.abs(inputRate - in) < RATE_STEP
                && Math.abs(throughput - thru) < RATE_STEP;
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        if (corePos != null) {
            // The core key is left out when unlinked, and loadTag reads its absence as null.
            data.putLong("core", corePos.asLong());
        }
        data.putInt("percent", storagePercent);
        data.putLong("input", inputRate);
        data.putLong("throughput", throughput);
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        corePos = data.contains("core") ? BlockPos.of(data.getLong("core")) : null;
        // Missing readout keys load as 0.
        storagePercent = data.getInt("percent");
        inputRate = data.getLong("input");
        throughput = data.getLong("throughput");
    }

    public ModelData getModelData() {
        return EnergyCellModuleModelData.create(connections());
    }

    private EnumSet<Direction> connections() {
        // Holds one entry per face whose neighbour block is a StructurePart. It is empty when
        // there is no level.
        EnumSet<Direction> out = EnumSet.noneOf(Direction.class);
        Level world = this.level;
        if (world == null) {
            return out;
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (Direction direction : Direction.values()) {
            cursor.setWithOffset(worldPosition, direction);
            if (world.getBlockState(cursor).getBlock() instanceof StructurePart) {
                out.add(direction);
            }
        }
        return out;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved tag, including the core link and readouts.
        return saveWithoutMetadata(registries);
    }

    /**
     * Set once this block entity is being removed, so {@link #updateFormedState} no longer writes its block state.
     */
    private boolean beingRemoved;

    /**
     * A one-way flag that nothing on this entity resets.
     */
    public void markBeingRemoved() {
        this.beingRemoved = true;
    }
}
