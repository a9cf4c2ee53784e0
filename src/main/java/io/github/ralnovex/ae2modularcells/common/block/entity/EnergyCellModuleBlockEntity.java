package io.github.ralnovex.ae2modularcells.common.block.entity;

import appeng.api.config.Actionable;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridMultiblock;
import appeng.api.networking.IGridNode;
import appeng.api.networking.events.GridPowerStorageStateChanged;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.orientation.BlockOrientation;
import appeng.blockentity.grid.AENetworkedPoweredBlockEntity;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;

import io.github.ralnovex.ae2modularcells.common.ComponentGain;
import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.ModularCellConstants;
import io.github.ralnovex.ae2modularcells.common.ModularCellTiers;
import io.github.ralnovex.ae2modularcells.common.StorageComponents;
import io.github.ralnovex.ae2modularcells.common.block.EnergyCellModuleBlock;
import io.github.ralnovex.ae2modularcells.common.block.MonitorBlock;
import io.github.ralnovex.ae2modularcells.common.block.StructurePart;
import io.github.ralnovex.ae2modularcells.common.energy.InsertOnlyEnergyStorage;
import io.github.ralnovex.ae2modularcells.common.inventory.StructureComponentItemHandler;
import io.github.ralnovex.ae2modularcells.common.logic.CellMath;
import io.github.ralnovex.ae2modularcells.common.logic.MultiblockScanner;
import io.github.ralnovex.ae2modularcells.common.logic.StructureStats;
import io.github.ralnovex.ae2modularcells.common.logic.TerminalRows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.LongPredicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Energy cell module block entity. Modules join into a cubic multiblock; one module is the core and
 * owns the shared energy buffer and the combined structure stats, the other members forward power
 * operations to it. The internal power storage is only public on a formed core, and every insert
 * passes through {@link #funnelPowerIntoStorage} so grid input is bounded by the structure's input
 * rate.
 */
public class EnergyCellModuleBlockEntity extends AENetworkedPoweredBlockEntity
        implements InternalInventoryHost, IGridTickable {
    private static final Logger LOG = LoggerFactory.getLogger(EnergyCellModuleBlockEntity.class);
    private final AppEngInternalInventory components;
    private final EnergyCellTier tier;

    /** Null while THIS module is the core; otherwise the core's world position. */
    @Nullable
    private BlockPos corePos;

    /** The structure's min corner; only set on the core of a formed structure. */
    @Nullable
    private BlockPos structureOrigin;

    /** Immutable stats snapshot; replaced on every update, never mutated. */
    private StructureStats ownStats;
    // Memoized terminal rows, valid while rowCacheStats equals the core's stats.
    @Nullable
    private List<TerminalRows.Row> rowCache;
    @Nullable
    private StructureStats rowCacheStats;
    // Memoized structure members; reset whenever the structure reference changes.
    @Nullable
    private List<EnergyCellModuleBlockEntity> memberCache;

    /** Gains of this module's own installed components. */
    private CellMath.ModuleGains ownGains;
    @Nullable
    private List<BlockPos> monitorCache;
    private boolean fillDirty = true;
    private boolean beingRemoved;
    /**
     * componentGainsScratch reads at most this many slots, so the one array serves any tier.
     */
    private final ComponentGain[] gainScratch = new ComponentGain[ModularCellConstants.maxComponentSlots()];
    @Nullable
    private IEnergyStorage feInput;

    // Token bucket that limits grid input to the structure's input rate.
    private double inputTokens;
    /**
     * Long.MIN_VALUE means no input has been seen yet.
     */
    private long inputTokenTick = Long.MIN_VALUE;

    private long inputRatePeak;
    // Input summed over the fill-check window; settled into an exponential moving average on each
    // check.
    private long inputWindowSum;
    /**
     * -1 means no window has been settled yet.
     */
    private long smoothedInputRate = -1;
    private static final double INPUT_RATE_SMOOTHING = 0.25;

    private long inputWindowStartTick = Long.MIN_VALUE;
    private static final int INPUT_RATE_TTL_TICKS = 10;
    private static final int INPUT_BURST_TICKS = 20;
    private long lastInputTick = Long.MIN_VALUE;
    private boolean loading;
    private static final Direction[] DIRECTIONS = Direction.values();

    public EnergyCellModuleBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.getMainNode().addService(IGridTickable.class, this);
        this.getMainNode()
                .setFlags(GridFlags.MULTIBLOCK, GridFlags.REQUIRE_CHANNEL)
                .addService(IGridMultiblock.class, this::getMultiblockNodes);

        // Bind tier to the actual block state; needed before the component inventory is sized.
        this.tier = requireTier(state);

        this.components = new AppEngInternalInventory(this, this.tier.componentSlots(), 1);
        // Stats start from empty gains; loadTag and onChangeInventory bring them up to date.
        this.ownStats = StructureStats.single(this.tier, new ComponentGain[0]);
        recomputeOwnGains();
        // A fresh module offers no public storage until it is the core of a formed structure.
        this.setInternalPublicPowerStorage(false);
    }

    // Inventory replay during loadTag must not push gain deltas.
    @Override
    public void onChangeInventory(AppEngInternalInventory inv, int slot) {
        if (this.loading) {
            return;
        }
        this.refreshComponentGains();
    }

    /** Push this module's component gain delta into the resolved core's stats. */
    private void refreshComponentGains() {
        var level = this.level;
        if (level == null || level.isClientSide()) {
            return;
        }
        var before = this.ownGains;
        this.recomputeOwnGains();
        var after = this.ownGains;
        // Only the change is pushed, so the core never rescans its members for it. Example:
        // replacing a component worth 1000 capacity with one worth 4000 adds 3000 to the core's
        // total.
        var capacityDelta = after.capacity() - before.capacity();
        var rateDelta = after.transfer() - before.transfer();
        if (capacityDelta == 0 && rateDelta == 0) {
            return;
        }
        // When no core resolves, ownGains has already been updated but the delta is applied
        // nowhere. applyStructure later sums the gains from the inventories again.
        var core = this.resolveCore();
        if (core == null) {
            return;
        }
        core.applyGainsDelta(capacityDelta, rateDelta);
        // The core's snapshot was updated by applyGainsDelta. A member also updates its own
        // standalone snapshot.
        if (core != this) {
            this.ownStats = this.ownStats.plusGains(capacityDelta, rateDelta);
        }
    }

    private void recomputeOwnGains() {
        this.ownGains = CellMath.moduleGains(this.tier, this.componentGainsScratch());
    }

    /** Apply a component gain delta to this core's combined stats and storage capacity. */
    private void applyGainsDelta(long capacityDelta, long rateDelta) {
        this.ownStats = this.ownStats.plusGains(capacityDelta, rateDelta);
        this.setInternalMaxPower(this.ownStats.totalCapacity());
        // The row memo depends on the component gains, so it is dropped with them.
        this.rowCache = null;
        this.setChanged();
    }

    @Override
    public void saveChangedInventory(AppEngInternalInventory inv) {
        this.setChanged();
    }

    public boolean isClientSide() {
        return this.level != null && this.level.isClientSide();
    }

    /** Combined capacity of the structure this module belongs to. */
    @Override
    public double getInternalMaxPower() {
        // A member reports the structure capacity here even though its own max power is 0.
        return this.stats().totalCapacity();
    }

    // ─── AE2 power/grid contract ───────────────────────────

    /**
     * Non-core members forward inserts to the core. On the core, the insert is bounded by the
     * remaining input budget; anything above the budget is returned as leftover.
     */
    @Override
    protected double funnelPowerIntoStorage(double power, Actionable mode) {
        var core = this.resolveCore();
        if (core != null && core != this) {
            // Core owns buffer, tokens, and input-rate stats for the structure.
            return core.funnelPowerIntoStorage(power, mode);
        }
        // Clamp the offer to the remaining token budget; a zero or negative budget accepts
        // nothing. Whatever is refused here is added back to the leftover below, so the caller
        // sees one combined leftover. Example: an offer of 1000 with 600 tokens left, into a
        // buffer that takes only 500 of them: super returns 100, this returns 100 + 400 = 500, and
        // 500 tokens are spent.
        var allowed = Math.max(0.0, Math.min(power, this.remainingInputBudget()));
        var leftover = super.funnelPowerIntoStorage(allowed, mode);
        // Only a real insert spends tokens and feeds the meter. SIMULATE probes leave the bucket
        // untouched, so a probe followed by the real insert is charged once.
        if (mode == Actionable.MODULATE) {
            this.recordInput(allowed - leftover, mode);
        }
        return leftover + (power - allowed);
    }

    /**
     * Refills the token bucket by the structure's input rate per elapsed tick; the bucket holds at
     * most INPUT_BURST_TICKS ticks of input.
     */
    private double remainingInputBudget() {
        var limit = this.stats().totalInputRate();
        if (limit <= 0) {
            return 0;
        }
        // Without a level there is no clock, so one tick's worth is offered and the bucket is left
        // untouched.
        if (this.level == null) {
            return limit;
        }
        var now = this.level.getGameTime();
        // The bucket holds INPUT_BURST_TICKS ticks of input. A limit of 100 per tick gives at most
        // 2000 tokens.
        var capacity = (double) limit * INPUT_BURST_TICKS;
        // Long.MIN_VALUE marks a bucket that has never been read. It starts full, so a freshly
        // loaded or formed core can take INPUT_BURST_TICKS ticks of input at once.
        if (this.inputTokenTick == Long.MIN_VALUE) {
            this.inputTokens = capacity;
            this.inputTokenTick = now;
        } else if (now != this.inputTokenTick) {
            var elapsed = Math.min(Math.max(0L, now - this.inputTokenTick), INPUT_BURST_TICKS);
            this.inputTokens = Math.min(capacity, this.inputTokens + (double) limit * elapsed);
            this.inputTokenTick = now;
        }
        return Math.max(0.0, Math.min(this.inputTokens, capacity));
    }

    /** Spend tokens by accepted AE and feed the rate meter; SIMULATE probes do neither. */
    private void recordInput(double ae, Actionable mode) {
        if (mode == Actionable.SIMULATE) {
            return;
        }
        if (ae <= 0 || this.level == null) {
            return;
        }
        // Tokens are spent by the exact amount, but the meter counts the rounded amount. Readouts
        // stay whole numbers while the budget stays precise.
        var amount = Math.round(ae);
        var now = this.level.getGameTime();
        this.inputWindowSum += amount;
        this.inputTokens = Math.max(0.0, this.inputTokens - ae);
        // An insert within INPUT_RATE_TTL_TICKS of the previous one can only raise the peak. After
        // a longer gap the peak restarts at this amount.
        if (this.lastInputTick != Long.MIN_VALUE && now - this.lastInputTick < INPUT_RATE_TTL_TICKS) {
            this.inputRatePeak = Math.max(this.inputRatePeak, amount);
        } else {
            this.inputRatePeak = amount; // first charging tick after idle: no stale peak leaks in
        }
        this.lastInputTick = now;
    }

    /** Smoothed grid-input rate of the structure, read from the core. */
    public long averageInputRate() {
        var core = this.resolveCore();
        if (core != null && core != this) {
            return core.averageInputRate();
        }
        return Math.max(0, this.smoothedInputRate);
    }

    /**
     * Recent input peak: held for one tick after the last input, then decaying linearly to zero
     * over INPUT_RATE_TTL_TICKS.
     */
    public long inputRate() {
        var core = this.resolveCore();
        if (core != null && core != this) {
            return core.inputRate();
        }
        if (this.level == null || this.lastInputTick == Long.MIN_VALUE) {
            return 0;
        }
        var age = this.level.getGameTime() - this.lastInputTick;
        if (age < 0 || age > INPUT_RATE_TTL_TICKS) {
            return 0;
        }
        // Age 0 or 1 keeps the full peak, and each later tick removes a tenth. Example: a peak of
        // 1000 at age 5 reads 1000 × (1 − 4/10) = 600. At age 10 it reads 100, and past 10 it
        // reads 0.
        var decay = age <= 1 ? 1.0 : 1.0 - (age - 1) / (double) INPUT_RATE_TTL_TICKS;
        return Math.max(0, Math.round(this.inputRatePeak * decay));
    }

    /** Insert-only FE view of this block's energy storage; inserts still pass the input budget. */
    @Nullable
    public IEnergyStorage getFeInput(@Nullable Direction side) {
        var delegate = this.getEnergyStorage(side);
        if (delegate == null) {
            return null;
        }
        if (this.feInput == null) {
            this.feInput = new InsertOnlyEnergyStorage(delegate);
        }
        return this.feInput;
    }

    /** Non-core members report the core's demand instead of their own. */
    @Override
    protected double getFunnelPowerDemand(double maxRequired) {
        var core = this.resolveCore();
        if (core != null && core != this) {
            return core.getFunnelPowerDemand(maxRequired);
        }
        return super.getFunnelPowerDemand(maxRequired);
    }

    /** One shared bucket per structure: the core's own buffer. */
    @Override
    public double getInternalCurrentPower() {
        var core = this.resolveCore();
        if (core != null && core != this) {
            // Members read the core's buffer, so every module of a structure reports the same
            // stored energy.
            return core.ownStoredEnergy();
        }
        return this.ownStoredEnergy();
    }

    /** This block entity's own buffer, never redirected to the core. */
    private double ownStoredEnergy() {
        return super.getInternalCurrentPower();
    }

    /** Positive local buffer rounded to a long; does not resolve to the structure core. */
    private long localStoredEnergy() {
        var local = this.ownStoredEnergy();
        return local > 0 ? Math.round(local) : 0;
    }

    /** Structure stored energy rounded to a non-negative long. */
    public long storedEnergy() {
        return Math.max(0, Math.round(this.getInternalCurrentPower()));
    }

    @Override
    protected void emitPowerStateEvent(GridPowerStorageStateChanged.PowerEventType type) {
        // No event is posted while the node is not on a grid.
        this.getMainNode().ifPresent(grid -> grid.postEvent(new GridPowerStorageStateChanged(this, type)));
    }

    /** All sides while part of a formed structure, none otherwise. */
    @Override
    public Set<Direction> getGridConnectableSides(BlockOrientation orientation) {
        // While the core chunk is loaded, the core decides. Otherwise a member falls back to its
        // own references, so it keeps all sides while its core is unloaded.
        if (this.level != null && this.corePos != null && this.level.isLoaded(this.corePos)) {
            return this.isFormed() ? EnumSet.allOf(Direction.class) : EnumSet.noneOf(Direction.class);
        }
        return this.isPartOfFormedStructure() ? EnumSet.allOf(Direction.class) : EnumSet.noneOf(Direction.class);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved data, including structure references, goes to the client.
        return this.saveWithoutMetadata(registries);
    }

    // True for a standalone module and for the core of a structure.
    public boolean isCore() {
        return this.corePos == null;
    }

    /** Resolves the tier from the placed block; fails if this entity sits on a non-module block. */
    private static EnergyCellTier requireTier(BlockState state) {
        if (state.getBlock() instanceof EnergyCellModuleBlock block) {
            return block.tier();
        }
        // Placing this entity on any other block fails at construction.
        throw new IllegalStateException("能源模块方块实体挂在了非模块方块上：" + state);
    }

    // ─── inherent state ────────────────────────────────────────────────────────────

    public EnergyCellTier tier() {
        return this.tier;
    }

    public IItemHandler componentItemHandler() {
        return new StructureComponentItemHandler(this);
    }

    public int componentSlotCount() {
        return this.components.size();
    }

    /** Stack in this module's local slot, or empty for an invalid slot. */
    public ItemStack componentStack(int localSlot) {
        return localSlot >= 0 && localSlot < this.components.size()
                ? this.components.getStackInSlot(localSlot)
                : ItemStack.EMPTY;
    }

    /** Inserts a component only while this module is part of a formed structure. */
    public ItemStack insertComponent(int localSlot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || localSlot < 0 || localSlot >= this.components.size()) {
            return stack;
        }
        // Components go only into a formed structure; anything else is returned whole.
        if (!this.isPartOfFormedStructure() || !StorageComponents.isComponent(stack)) {
            return stack;
        }
        return this.components.insertItem(localSlot, stack, simulate);
    }

    /** Keep target-slot predicate aligned with actual insertion policy. */
    public boolean isComponentSlotAcceptable(int localSlot, ItemStack stack) {
        return !stack.isEmpty()
                && localSlot >= 0
                && localSlot < this.components.size()
                && this.isPartOfFormedStructure()
                && StorageComponents.isComponent(stack);
    }

    private boolean isPartOfFormedStructure() {
        // A saved core position counts as formed without resolving the core.
        return this.corePos != null || (this.structureOrigin != null && this.ownStats.side() > 1);
    }

    public InternalInventory getInternalInventory() {
        return this.components;
    }

    /** The core's stats; a member whose core can't be resolved reports its standalone stats. */
    public StructureStats stats() {
        if (this.corePos == null) {
            return this.ownStats;
        }
        var core = this.resolveCore();
        return core != null ? core.ownStats : StructureStats.single(this.tier, this.componentGainsScratch());
    }

    /** True when this module belongs to a formed structure, as core or member. */
    public boolean isFormed() {
        var core = this.resolveCore();
        // A member whose core is unloaded or missing reports false.
        return core != null && core.structureOrigin != null && core.ownStats.side() > 1;
    }

    /** Structure-wide fill ratio (stored / totalCapacity), clamped to [0,1]. */
    public float lightRatio() {
        var core = this.resolveCore();
        // An unresolved core reads as empty.
        if (core == null) {
            return 0f;
        }
        var capacity = core.ownStats.totalCapacity();
        if (capacity <= 0) {
            return 0f;
        }
        // Example: 750 stored of 1000 gives 0.75, which is fill level 3.
        var ratio = (double) core.storedEnergy() / capacity;
        return (float) Math.max(0.0, Math.min(1.0, ratio));
    }

    /** True when the neighbour on that face is a structure part. */
    public boolean faceConnected(Direction direction) {
        return this.getConnections().contains(direction);
    }

    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        // A fixed 20-tick interval that does not start asleep.
        return new TickingRequest(FILL_CHECK_INTERVAL, FILL_CHECK_INTERVAL, false);
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLast) {
        // Members tick too but do nothing; the core writes the fill level for the whole structure.
        if (this.isCore()) {
            this.guardStructure("网格 tick（换档 / 推读数）", this::updateFillLevels);
        }
        return TickRateModulation.SAME;
    }

    // Hysteresis tracking: a new fill level is only committed after it was seen on
    // FILL_CHANGE_SAMPLES consecutive checks.
    private int pendingFillLevel = -1;
    private int pendingFillSamples;

    private static final long SLOW_RESCAN_MILLIS = 20L;

    // Repeated failures of the same entry point are logged at most once per interval at error level.
    private static final int FAULT_LOG_INTERVAL_TICKS = 100;
    @Nullable
    private String lastFaultEntry;

    private void resetPending() {
        this.pendingFillLevel = -1;
        this.pendingFillSamples = 0;
    }

    // Number of fill steps above empty shown on the blockstate.
    private static final int FILL_LEVELS = 4;

    private static final int FILL_CHECK_INTERVAL = 20;
    private static final int FILL_CHANGE_SAMPLES = 2;

    /**
     * Core only: writes the fill level to every module of the structure and pushes the readout to
     * every monitor inside it.
     */
    private void updateFillLevels() {
        var level = this.level;
        if (level == null || level.isClientSide()) {
            return;
        }

        // currentFill falls back to rawFill when the block has no FILL property, so no change is
        // considered pending.
        var rawFill = fillLevel(this.lightRatio());
        var currentFill = this.getBlockState().getOptionalValue(EnergyCellModuleBlock.FILL).orElse(rawFill);
        var fillLevel = rawFill;
        // Dead zone around the boundary between the current and the new level.
        if (fillLevel != currentFill) {
            // The boundary sits half a step from the current level towards the new one. Example:
            // current 2 and new 3 give (2 + 0.5) / 4 = 0.625, and a ratio of 0.65 lies within 0.06
            // of it, so level 2 is kept.
            var bucketBoundary = (currentFill + (fillLevel > currentFill ? 0.5f : -0.5f)) / FILL_LEVELS;
            if (Math.abs(this.lightRatio() - bucketBoundary) < 0.06f) {
                fillLevel = currentFill;
            }
        }

        // Hysteresis: candidates must hold FILL_CHANGE_SAMPLES consecutive checks to commit.
        if (fillLevel == currentFill) {
            this.resetPending();
        } else if (fillLevel == this.pendingFillLevel) {
            // The same candidate seen again is committed once it has been seen FILL_CHANGE_SAMPLES
            // times in a row. With the 20-tick check interval, that is at least one interval after
            // it first appeared.
            this.pendingFillSamples++;
            if (this.pendingFillSamples >= FILL_CHANGE_SAMPLES) {
                this.resetPending();
            } else {
                fillLevel = currentFill;
            }
        } else {
            // A different candidate restarts the count at one, and the displayed level stays as it
            // is.
            this.pendingFillLevel = fillLevel;
            this.pendingFillSamples = 1;
            fillLevel = currentFill;
        }

        // The input window is settled on every check, for standalone and formed cores alike, so
        // each window spans one check interval.
        this.settleInputWindow(level.getGameTime());
        var percent = Math.round(this.lightRatio() * 100);
        var avg = Math.max(0, this.smoothedInputRate);

        // Standalone module: just keep self in sync.
        if (this.structureOrigin == null || this.ownStats.side() <= 1) {
            applyFill(level, this.worldPosition, fillLevel);
            return;
        }

        // Writing to every module happens only when the committed level changes or an earlier
        // write missed unloaded members. fillDirty starts true and applyStructure sets it again,
        // so each new structure is written once.
        if (fillLevel != currentFill || this.fillDirty) {
            var layout = new MultiblockScanner.Layout(this.structureOrigin, this.ownStats.side());
            var pos = new BlockPos.MutableBlockPos();
            var complete = true;
            for (int i = 0, count = layout.moduleCount(); i < count; i++) {
                layout.modulePos(i, pos);
                complete &= applyFill(level, pos, fillLevel);
            }
            // Retry on the next check if some members were not loaded.
            this.fillDirty = !complete;
        }
        // Monitors are refreshed on every check even when the level is unchanged, because percent
        // and rate move within one level.
        for (var monPos : this.monitorPositions(level)) {
            applyMonitorReadout(level, monPos, fillLevel, percent, avg);
        }
    }

    /** Monitor positions inside the formed layout; cached only when every slot was loaded. */
    private List<BlockPos> monitorPositions(Level level) {
        if (this.structureOrigin == null || this.ownStats.side() <= 1) {
            return List.of();
        }
        if (this.monitorCache != null) {
            return this.monitorCache;
        }
        var layout = new MultiblockScanner.Layout(this.structureOrigin, this.ownStats.side());
        var pos = new BlockPos.MutableBlockPos();
        var found = new ArrayList<BlockPos>(4);
        var complete = true;
        for (int i = 0, count = layout.moduleCount(); i < count; i++) {
            layout.modulePos(i, pos);
            if (!level.isLoaded(pos)) {
                complete = false;
                continue;
            }
            if (level.getBlockEntity(pos) instanceof MonitorBlockEntity) {
                found.add(pos.immutable());
            }
        }
        var result = List.copyOf(found);
        // A partial scan is returned but not cached, so a monitor in an unloaded chunk is picked
        // up once it loads. The cache is cleared by applyStructure on the core and by
        // becomeStandalone.
        if (complete) {
            this.monitorCache = result;
        }
        return result;
    }

    /** Close the input sample window and fold its per-tick average into the smoothed rate. */
    private void settleInputWindow(long now) {
        // span is the number of ticks since the previous settle. The first settle assumes a full
        // INPUT_BURST_TICKS window. Math.max(1, …) avoids dividing by zero when two settles fall
        // in the same tick.
        var span = this.inputWindowStartTick == Long.MIN_VALUE
                ? INPUT_BURST_TICKS
                : Math.max(1, now - this.inputWindowStartTick);
        var raw = Math.round(this.inputWindowSum / (double) span);
        // -1 means no window has been settled yet, so the first window is taken as it is. Each
        // later window moves the average a quarter of the way. Example: a window sum of 40000 over
        // 20 ticks gives 2000, and a previous average of 1000 becomes 1000 + 1000 × 0.25 = 1250.
        this.smoothedInputRate = this.smoothedInputRate < 0
                ? raw
                : Math.round(this.smoothedInputRate + (raw - this.smoothedInputRate) * INPUT_RATE_SMOOTHING);
        this.inputWindowStartTick = now;
        this.inputWindowSum = 0;
    }

    /** Writes the fill level to one monitor block and pushes its readout; syncs the client on change. */
    private void applyMonitorReadout(Level level, BlockPos pos, int fillLevel, int percent, long rate) {
        if (!level.isLoaded(pos) || !(level.getBlockEntity(pos) instanceof MonitorBlockEntity monitor)) {
            return;
        }
        var state = level.getBlockState(pos);
        var blockChanged = false;
        if (state.getBlock() instanceof MonitorBlock && state.getValue(MonitorBlock.FILL) != fillLevel) {
            state = state.setValue(MonitorBlock.FILL, fillLevel);
            // UPDATE_CLIENTS sends the change to clients without neighbour updates.
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            blockChanged = true;
        }
        if (monitor.applyReadout(percent, rate, rate) || blockChanged) {
            // Block entity data reaches the client only through this update, so it is sent
            // whenever the readout or the blockstate changed.
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /** Rounds the ratio to the nearest of the FILL_LEVELS + 1 steps. */
    private static int fillLevel(float ratio) {
        // Example: a ratio of 0.6 gives round(2.4) = 2, and 0.63 gives round(2.52) = 3. The clamp
        // keeps the result within 0..FILL_LEVELS.
        return Math.max(0, Math.min(FILL_LEVELS, Math.round(ratio * FILL_LEVELS)));
    }

    /** Returns false when the position was not loaded and the write must be retried. */
    private static boolean applyFill(Level level, BlockPos pos, int fillLevel) {
        if (!level.isLoaded(pos)) {
            return false;
        }
        var state = level.getBlockState(pos);
        if (state.getBlock() instanceof EnergyCellModuleBlock
                && state.getValue(EnergyCellModuleBlock.FILL) != fillLevel) {
            level.setBlock(pos, state.setValue(EnergyCellModuleBlock.FILL, fillLevel), Block.UPDATE_CLIENTS);
        }
        return true;
    }

    /** Rescans the structure around this module; returns the formed layout or null. */
    @Nullable
    public MultiblockScanner.Layout rebuildStructure() {
        if (this.level == null || this.level.isClientSide()) {
            return null;
        }
        return this.guardStructureGet("重扫（放置 / 破坏）", this::rescanStructure);
    }

    @Nullable
    private MultiblockScanner.Layout rescanStructure() {
        var scanStart = System.nanoTime();
        var result = MultiblockScanner.scan(this.level, this.worldPosition);
        switch (result.status()) {
            case FORMED -> {
                this.applyStructure(result.layout());
                return result.layout();
            }
            case NOT_FORMED -> {
                // Logged only when a formed structure is actually dissolved.
                if (this.isFormed()) {
                    LOG.info(
                            "[结构] 判不成型 → 解散整段：{} @ {}，原因：{}",
                            this.worldPosition,
                            this.level.dimension().location(),
                            result.detail());
                }
                this.clearStructure();
            }
            // Any other status leaves the current references as they are; its layout, if any, is
            // still returned.
            default -> {}
        }
        // The slow-scan warning is logged for every status, including scans that formed nothing.
        var elapsedMillis = (System.nanoTime() - scanStart) / 1_000_000L;
        if (elapsedMillis >= SLOW_RESCAN_MILLIS) {
            var layout = result.layout();
            LOG.warn(
                    "[结构] 单次重扫耗时 {} ms（{} @ {}，{}）——结构越大越贵；连续放置应当被合并成一次重扫",
                    elapsedMillis,
                    layout == null ? "未成型" : layout.side() + "³",
                    this.worldPosition,
                    result.status());
        }
        return result.layout();
    }

    private long lastFaultLogTick = Long.MIN_VALUE;

    /**
     * Runs a structure action and swallows its exception so only this action is skipped. The first
     * failure of an entry is logged as an error; repeats within FAULT_LOG_INTERVAL_TICKS are logged
     * as warnings.
     */
    private void guardStructure(String entry, Runnable action) {
        this.guardStructureGet(entry, () -> {
            action.run();
            return null;
        });
    }

    @Nullable
    private <T> T guardStructureGet(String entry, Supplier<T> action) {
        try {
            var out = action.get();
            // A success clears the entry, so the next failure of any entry logs at error level
            // again.
            this.lastFaultEntry = null;
            return out;
        } catch (Exception e) {
            var now = this.level == null ? 0L : this.level.getGameTime();
            // A new entry, or one whose last failure is FAULT_LOG_INTERVAL_TICKS or more ago, logs
            // at error level; otherwise a shorter warning is logged. The tick is stamped on every
            // failure, so failures arriving closer together than the interval keep logging
            // warnings only. Without a level the tick reads 0.
            var logAsError = !entry.equals(this.lastFaultEntry) || now - this.lastFaultLogTick >= FAULT_LOG_INTERVAL_TICKS;
            this.lastFaultEntry = entry;
            this.lastFaultLogTick = now;
            if (logAsError) {
                LOG.error(
                        "[结构] {} 失败，本轮跳过（保留原状态，可能需重扫自愈）：{} @ {}，core={}，origin={}，side={}",
                        entry,
                        this.worldPosition,
                        this.level == null ? "unknown" : this.level.dimension().location(),
                        this.corePos,
                        this.structureOrigin,
                        this.ownStats.side(),
                        e);
            } else {
                LOG.warn(
                        "[结构] {} 仍在失败（同类故障限流中）：{} @ {}",
                        entry,
                        this.worldPosition,
                        this.level == null ? "unknown" : this.level.dimension().location());
            }
        }
        // A failed action yields null, which callers handle the same as nothing formed.
        return null;
    }

    /**
     * Positions queued for a rescan; drained on the server tick. A set, so queuing one position
     * several times before the next tick yields one rescan. It is static and shared by all
     * dimensions; each entry carries its dimension.
     */
    private static final Set<GlobalPos> PENDING_RESCANS = new HashSet<>();
    private static final int MAX_RESCANS_PER_TICK = 8;

    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING_RESCANS.isEmpty()) {
            return;
        }
        var server = event.getServer();
        var pos = new BlockPos.MutableBlockPos();
        // At most MAX_RESCANS_PER_TICK rescans per tick; the rest wait for later ticks.
        int processed = 0;
        // Each tick takes up to MAX_RESCANS_PER_TICK entries in the set's iteration order, which a
        // HashSet does not define. Skipped entries, whether unloaded or holding no module, still
        // count towards the limit.
        while (processed < MAX_RESCANS_PER_TICK) {
            var iterator = PENDING_RESCANS.iterator();
            if (!iterator.hasNext()) {
                break;
            }
            var dirty = iterator.next();
            // The entry is removed before its rescan runs.
            iterator.remove();
            processed++;

            var serverLevel = server.getLevel(dirty.dimension());
            if (serverLevel == null || !serverLevel.isLoaded(dirty.pos())) {
                continue;
            }
            if (!(serverLevel.getBlockEntity(dirty.pos()) instanceof EnergyCellModuleBlockEntity module)) {
                continue;
            }
            var layout = module.rebuildStructure();
            if (layout == null) {
                continue;
            }
            // The formed structure covers every queued member, so drop their pending rescans.
            for (int i = 0, count = layout.moduleCount(); i < count; i++) {
                layout.modulePos(i, pos);
                // Placing many modules queues many positions. One formed scan covers all of them,
                // so their entries are dropped here.
                PENDING_RESCANS.remove(GlobalPos.of(dirty.dimension(), pos.immutable()));
            }
        }
    }

    /** Queues a rescan at the given position for the next server tick. */
    public static void rebuildAt(Level level, BlockPos pos) {
        if (level == null || level.isClientSide()) {
            return;
        }
        PENDING_RESCANS.add(GlobalPos.of(level.dimension(), pos.immutable()));
    }

    /**
     * Called when a module block is removed. Replacement by another structure part is ignored;
     * otherwise the structure is dissolved and a neighbouring module is queued for a rescan.
     */
    public static void onModuleRemoved(Level level, BlockPos pos, BlockState newState) {
        if (level.isClientSide()) {
            return;
        }
        // A structure part replacing the module keeps the structure, so nothing is dissolved or
        // queued here.
        if (newState.getBlock() instanceof StructurePart) {
            return;
        }
        try {
            if (level.getBlockEntity(pos) instanceof EnergyCellModuleBlockEntity self) {
                // Set before dissolving so that updateFormedState skips writing FORMED on a block
                // that is going away.
                self.beingRemoved = true;
                self.clearStructure();
            }
        } catch (Exception e) {
            LOG.error("[结构] 解散失败，本轮跳过：{} @ {}", pos, level.dimension().location(), e);
        }
        // Runs even when dissolving threw, so a neighbour is still queued for a rescan.
        rebuildAtNeighbour(level, pos);
    }

    /** Queues a rescan at the first loaded neighbouring module. */
    public static void rebuildAtNeighbour(Level level, BlockPos pos) {
        if (level.isClientSide()) {
            return;
        }
        var neighbour = new BlockPos.MutableBlockPos();
        // Only the first loaded neighbouring module in Direction.values() order is queued.
        for (var dir : DIRECTIONS) {
            neighbour.setWithOffset(pos, dir);
            if (level.isLoaded(neighbour)
                    && level.getBlockEntity(neighbour) instanceof EnergyCellModuleBlockEntity) {
                rebuildAt(level, neighbour);
                return;
            }
        }
    }

    // ─── structural mutation ──────────────────────────────────────────────

    /** Dissolves the whole structure this module belongs to. */
    private void clearStructure() {
        var core = this.resolveCore();
        if (core == null) {
            this.becomeStandalone();
            return;
        }
        // Origin and side are read from the core before any reset, because resetting the core
        // clears them.
        var origin = core.structureOrigin;
        var side = core.ownStats.side();
        if (origin == null || side <= 1 || core.level == null) {
            core.becomeStandalone();
            if (core != this) {
                this.becomeStandalone();
            }
            return;
        }
        // Reset every loaded module and unbind every monitor in the layout.
        var pos = new BlockPos.MutableBlockPos();
        // Unloaded slots are skipped and keep their old references.
        var layout = new MultiblockScanner.Layout(origin, side);
        for (int i = 0, count = layout.moduleCount(); i < count; i++) {
            layout.modulePos(i, pos);
            if (!core.level.isLoaded(pos)) {
                continue;
            }
            if (core.level.getBlockEntity(pos) instanceof EnergyCellModuleBlockEntity module) {
                module.becomeStandalone();
            } else if (core.level.getBlockEntity(pos) instanceof MonitorBlockEntity monitor) {
                monitor.setCorePos(null);
            }
        }
        // This module is reset last. If the loop already reset it, this call finds nothing
        // changed.
        this.becomeStandalone();
    }

    /** Resets this module to a standalone core with its own stats. */
    private void becomeStandalone() {
        var standaloneStats = StructureStats.single(this.tier, this.componentGainsScratch());
        this.recomputeOwnGains();
        var wasCore = this.isCore();
        // Skip the side effects when nothing changed.
        var changed = this.corePos != null
                || this.structureOrigin != null
                || !this.ownStats.equals(standaloneStats);
        if (changed) {
            var managedNode = this.getMainNode();
            // Sides are withdrawn only once the grid node is ready.
            if (managedNode.isReady()) {
                managedNode.setExposedOnSides(EnumSet.noneOf(Direction.class));
            }
        }
        this.corePos = null;
        this.structureOrigin = null;
        this.ownStats = standaloneStats;
        this.rowCache = null;
        this.memberCache = null;
        this.monitorCache = null;
        // Capacity is reset to the standalone value on both paths.
        if (!changed) {
            this.setInternalMaxPower(standaloneStats.totalCapacity());
            return;
        }
        this.afterStructureReferenceChanged(wasCore, false);
        this.setInternalMaxPower(standaloneStats.totalCapacity());
        this.setChanged();
    }

    /**
     * Refresh the formed blockstate, public power storage and exposed sides after a change of the
     * structure reference, then sync the client.
     */
    private void afterStructureReferenceChanged(boolean wasCore, boolean formed) {
        this.updateFormedState(formed);
        // When forming, the storage flag is set before the side change is announced. When
        // dissolving, the sides are announced first and the flag is cleared after.
        if (formed) {
            // Public power storage is only offered by the core.
            this.setInternalPublicPowerStorage(this.isCore());
            this.onGridConnectableSidesChanged();
        } else {
            this.onGridConnectableSidesChanged();
            this.setInternalPublicPowerStorage(false);
        }
        this.markForClientUpdate();
    }

    /**
     * Compute combined stats for the layout and bind every loaded module and monitor to the core;
     * the stored energy of modules joining the structure is moved into the core.
     */
    private void applyStructure(MultiblockScanner.Layout layout) {
        var level = this.level;
        if (level == null) {
            return;
        }
        int count = layout.moduleCount();
        var pos = new BlockPos.MutableBlockPos();
        long capacity = 0;
        long summedModuleRates = 0;
        long summedMaxTransferRates = 0;
        long summedMaxInputRates = 0;

        // The first module in layout order becomes the core.
        var core = firstModuleIn(layout);
        if (core == null) {
            if (this.isFormed()) {
                LOG.info(
                        "[结构] 判不成型 → 解散整段：{} @ {}，原因：整段没有储能模块（{}³ 全是监控器）",
                        this.worldPosition,
                        level.dimension().location(),
                        layout.side());
            }
            // Empty structure: clear instead.
            this.clearStructure();
            return;
        }
        if (level.getBlockEntity(core) instanceof EnergyCellModuleBlockEntity coreCell) {
            // A new structure drops the core's monitor cache and forces one full fill write on the
            // next check.
            coreCell.monitorCache = null;
            coreCell.fillDirty = true;
        }

        // Sum capacity and rates over all modules; the highest module tier becomes the structure tier.
        var structureTier = this.tier;
        int tierMask = 0;
        long carried = 0;
        for (int i = 0; i < count; i++) {
            layout.modulePos(i, pos);
            if (level.getBlockEntity(pos) instanceof EnergyCellModuleBlockEntity module) {
                // Modules not yet bound to this core bring their stored energy along.
                if (!this.isAlreadyPartOf(module, core)) {
                    carried += module.localStoredEnergy();
                }
                var t = module.tier();
                var gains = CellMath.moduleGains(t, module.componentGainsScratch());
                capacity += gains.capacity();
                summedModuleRates += gains.transfer();
                // summedMaxTransferRates and summedMaxInputRates add up the per-tier caps, while
                // capacity and summedModuleRates add up the component gains.
                summedMaxTransferRates += t.maxTransferRate();
                summedMaxInputRates += t.maxInputRate();
                tierMask |= StructureStats.tierBit(t);
                // structureTier starts at this module's tier and only moves to a higher index.
                if (ModularCellTiers.indexOf(t) > ModularCellTiers.indexOf(structureTier)) {
                    structureTier = t;
                }
            } else if (!(level.getBlockState(pos).getBlock() instanceof StructurePart)
                    || level.getBlockState(pos).getBlock()
                            instanceof EnergyCellModuleBlock) {
                // Slot is neither a module entity nor another structure part: commit nothing.
                return;
            }
        }

        var stats = StructureStats.of(structureTier, tierMask, layout.side(), capacity,
                summedModuleRates, summedMaxTransferRates, summedMaxInputRates);

        for (int i = 0; i < count; i++) {
            layout.modulePos(i, pos);
            if (level.getBlockEntity(pos) instanceof EnergyCellModuleBlockEntity module) {
                // Read the buffer before the structure reference changes.
                double localEnergy = module.localStoredEnergy();
                var isCore = module.worldPosition.equals(core);
                var joins = !this.isAlreadyPartOf(module, core);
                module.applyStructureRef(core, layout.origin(), stats);
                if (isCore) {
                    // The core keeps its own buffer plus everything carried in, capped at the new
                    // capacity; energy above the cap is dropped. Example: a core holding 500,
                    // joining modules holding 300 and 200, and a capacity of 800 leave the core at
                    // 800.
                    module.setInternalCurrentPower(Math.min(localEnergy + carried, capacity));
                } else if (joins) {
                    // Its energy was carried into the core.
                    module.setInternalCurrentPower(0);
                }
            } else if (level.getBlockEntity(pos) instanceof MonitorBlockEntity monitor) {
                monitor.setCorePos(core);
            }
        }
    }

    /** True when the module is the core or already points at it. */
    private static boolean isAlreadyPartOf(EnergyCellModuleBlockEntity module, BlockPos core) {
        // Compares against the module's corePos as it stands at call time.
        return module.worldPosition.equals(core) || core.equals(module.corePos);
    }

    /** Tier of every layout slot in order; null entries for unloaded or non-module slots. */
    public EnergyCellTier[] moduleTiersInOrder() {
        var core = this.resolveCore();
        if (core == null || this.level == null || core.structureOrigin == null || core.ownStats.side() <= 1) {
            return new EnergyCellTier[0];
        }
        var layout = new MultiblockScanner.Layout(core.structureOrigin, core.ownStats.side());
        int count = layout.moduleCount();
        var out = new EnergyCellTier[count];
        for (int i = 0; i < count; i++) {
            out[i] = tierOfModuleAt(this.level, layout, i);
        }
        return out;
    }

    /** First cell module position in the layout's order. */
    @Nullable
    private BlockPos firstModuleIn(MultiblockScanner.Layout layout) {
        var level = this.level;
        if (level == null) {
            return null;
        }
        var pos = new BlockPos.MutableBlockPos();
        for (int i = 0, count = layout.moduleCount(); i < count; i++) {
            layout.modulePos(i, pos);
            if (level.getBlockEntity(pos) instanceof EnergyCellModuleBlockEntity) {
                return pos.immutable();
            }
        }
        return null;
    }

    private void applyStructureRef(BlockPos core, BlockPos origin, StructureStats stats) {
        var isCore = this.worldPosition.equals(core);
        var wasCore = this.isCore();
        var nextCore = isCore ? null : core;
        var nextOrigin = isCore ? origin : null;
        // A member keeps standalone stats of its own; stats() reads the core's stats for it.
        var nextStats = isCore ? stats : StructureStats.single(this.tier, this.componentGainsScratch());
        this.recomputeOwnGains();
        this.rowCache = null;
        this.memberCache = null;
        // Members carry a max power of 0, so only the core's buffer holds energy. This is set even
        // when the references are unchanged.
        this.setInternalMaxPower(isCore ? nextStats.totalCapacity() : 0);
        // Unchanged references skip the blockstate write, the side refresh and the client sync.
        if (Objects.equals(this.corePos, nextCore)
                && Objects.equals(this.structureOrigin, nextOrigin)
                && this.ownStats.equals(nextStats)) {
            return;
        }
        this.corePos = nextCore;
        this.structureOrigin = nextOrigin;
        this.ownStats = nextStats;
        this.afterStructureReferenceChanged(wasCore, true);
        this.setChanged();
    }

    /**
     * If this BE is the core, return itself; otherwise look up the core from {@code corePos}.
     * Null when the core is in an unloaded chunk OR the chunk is loaded but no BE there.
     */
    @Nullable
    private EnergyCellModuleBlockEntity resolveCore() {
        if (this.corePos == null) {
            return this;
        }
        // isLoaded is checked first, so the lookup never reaches into an unloaded chunk.
        if (this.level == null || !this.level.isLoaded(this.corePos)) {
            return null;
        }
        if (this.level.getBlockEntity(this.corePos) instanceof EnergyCellModuleBlockEntity core) {
            return core;
        }
        return null;
    }

    /**
     * Module at the given layout position, or null when out of range, unloaded or not a module. A
     * standalone module only answers position 0 with its core.
     */
    @Nullable
    public EnergyCellModuleBlockEntity moduleAt(int position) {
        var level = this.level;
        if (level == null || position < 0) {
            return null;
        }
        var core = this.resolveCore();
        if (core == null) {
            return null;
        }
        var origin = core.structureOrigin;
        var side = core.ownStats.side();
        if (origin == null || side <= 1) {
            return position == 0 ? core : null;
        }
        var layout = new MultiblockScanner.Layout(origin, side);
        if (position >= layout.moduleCount()) {
            return null;
        }

        var pos = new BlockPos.MutableBlockPos();
        layout.modulePos(position, pos);
        if (!level.isLoaded(pos)) {
            return null;
        }
        return level.getBlockEntity(pos) instanceof EnergyCellModuleBlockEntity m ? m : null;
    }

    /** All loaded module entities of the structure; cached on the core only when none is missing. */
    public List<EnergyCellModuleBlockEntity> structureModules() {
        var core = this.resolveCore();
        if (core == null) {
            return List.of(this);
        }
        if (core.memberCache != null) {
            return core.memberCache;
        }
        // Math.max(1, …) makes a standalone core list itself through moduleAt(0).
        int moduleCount = Math.max(1, core.ownStats.moduleCount());
        var out = new ArrayList<EnergyCellModuleBlockEntity>(moduleCount);
        for (int i = 0; i < moduleCount; i++) {
            var m = core.moduleAt(i);
            if (m != null) {
                out.add(m);
            }
        }
        // A missing member leaves the list short. It is returned as a copy and not cached, so the
        // next call looks again.
        if (out.size() < moduleCount) {
            // Incomplete: return without caching.
            return List.copyOf(out);
        }
        // The cached list is immutable and shared by all callers until applyStructureRef or
        // becomeStandalone clears memberCache.
        core.memberCache = List.copyOf(out);
        return core.memberCache;
    }

    /** Result of an install: whether anything changed, and the stack that was replaced. */
    public record InstallResult(boolean changed, ItemStack replaced) {
        static InstallResult inserted() {
            return new InstallResult(true, ItemStack.EMPTY);
        }

        static InstallResult replaced(ItemStack old) {
            return new InstallResult(true, old);
        }
    }

    /**
     * Installs a single copy of {@code held}: into the first empty slot, else replacing a
     * component of the same kind with strictly lower magnitude, else replacing a component of the
     * other kind with equal magnitude. Null when nothing could be installed.
     */
    @Nullable
    public InstallResult installComponent(ItemStack held) {
        if (held.isEmpty() || !this.isFormed()) {
            return null;
        }
        long magnitude = StorageComponents.magnitudeOf(held);
        if (magnitude <= 0) {
            return null;
        }
        boolean capacityAxis = StorageComponents.isCapacityComponent(held);
        var modules = this.structureModules();
        // First empty slot of any kind.
        for (var module : modules) {
            int slots = module.components.size();
            for (int slot = 0; slot < slots; slot++) {
                if (module.components.getStackInSlot(slot).isEmpty()) {
                    // held is not changed here; only a one-item copy is stored.
                    module.components.setItemDirect(slot, held.copyWithCount(1));
                    return InstallResult.inserted();
                }
            }
        }
        // Then a strictly lower component of the same kind.
        var victim = findSlot(modules, capacityAxis, current -> current < magnitude);
        if (victim != null) {
            var replaced = victim.module().components.getStackInSlot(victim.slot());
            victim.module().components.setItemDirect(victim.slot(), held.copyWithCount(1));
            return InstallResult.replaced(replaced);
        }
        // Then an equal-magnitude component of the other kind.
        var mixed = findSlot(modules, !capacityAxis, current -> current == magnitude);
        if (mixed != null) {
            var replaced = mixed.module().components.getStackInSlot(mixed.slot());
            mixed.module().components.setItemDirect(mixed.slot(), held.copyWithCount(1));
            return InstallResult.replaced(replaced);
        }
        return null;
    }

    private record FoundSlot(EnergyCellModuleBlockEntity module, int slot) {}

    @Nullable
    private static FoundSlot findSlot(
            List<EnergyCellModuleBlockEntity> modules,
            boolean capacityAxis,
            LongPredicate take) {
        // The first match in module order, then slot order, wins, not the lowest magnitude. Stacks
        // with a magnitude of 0 or less are never chosen.
        for (var module : modules) {
            int slots = module.components.size();
            for (int slot = 0; slot < slots; slot++) {
                var stack = module.components.getStackInSlot(slot);
                if (stack.isEmpty() || StorageComponents.isCapacityComponent(stack) != capacityAxis) {
                    continue;
                }
                long magnitude = StorageComponents.magnitudeOf(stack);
                if (magnitude > 0 && take.test(magnitude)) {
                    return new FoundSlot(module, slot);
                }
            }
        }
        return null;
    }

    /**
     * Terminal rows for the structure, memoized on the core while its stats are unchanged. When
     * the core can't be resolved, rows are built from this module and not memoized.
     */
    public List<TerminalRows.Row> rows() {
        var core = this.resolveCore();
        boolean degraded = core == null;
        if (degraded) {
            core = this;
        }
        // The memo is valid while its stats snapshot equals the core's current stats.
        // applyGainsDelta, applyStructureRef and becomeStandalone also drop it.
        if (core.rowCache != null
                && core.rowCacheStats != null
                && core.rowCacheStats.equals(core.ownStats)) {
            return core.rowCache;
        }
        var level = core.level;
        var rows = new ArrayList<TerminalRows.Row>();
        var origin = core.structureOrigin;
        var side = core.ownStats.side();
        if (level == null || origin == null || side <= 1) {
            // No structure: title and slot row of this tier only.
            rows.add(TerminalRows.Row.title(core.tier));
            rows.add(TerminalRows.Row.slots(core.tier, 0));
        } else {
            var layout = new MultiblockScanner.Layout(origin, side);
            int moduleCount = layout.moduleCount();

            var tiers = ModularCellTiers.all();
            var moduleCounts = new int[tiers.size()];
            @SuppressWarnings("unchecked")
            var typesByTier = (List<ItemStack>[]) new ArrayList[tiers.size()];
            for (int i = 0; i < typesByTier.length; i++) {
                typesByTier[i] = new ArrayList<>();
            }
            for (int i = 0; i < moduleCount; i++) {
                // When the entity is missing, the tier comes from the blockstate. Such a module
                // still counts towards its tier even though its components can't be read.
                var t = tierOfModuleAt(level, layout, i);
                if (t == null) {
                    continue;
                }
                int idx = ModularCellTiers.indexOf(t);
                // Tiers not listed in ModularCellTiers.all() are skipped.
                if (idx < 0 || idx >= moduleCounts.length) {
                    continue;
                }
                moduleCounts[idx]++;
                var m = moduleAt(level, layout, i);
                if (m == null) {
                    continue;
                }
                // Collect distinct component kinds per tier.
                var components = m.getInternalInventory();
                for (int j = 0; j < components.size(); j++) {
                    var component = components.getStackInSlot(j);
                    if (!component.isEmpty() && !containsKind(typesByTier[idx], component)) {
                        typesByTier[idx].add(component.copyWithCount(1));
                    }
                }
            }

            TerminalRows.build(
                    i -> moduleCounts[i],
                    i -> typesByTier[i].size(),
                    rows);
        }
        // Degraded rows describe only this module, so they are never memoized.
        if (!degraded) {
            core.rowCache = rows;
            core.rowCacheStats = core.ownStats;
        }
        return rows;
    }

    private static boolean containsKind(List<ItemStack> set, ItemStack stack) {
        for (var other : set) {
            if (StorageComponents.isSameKind(other, stack)) {
                return true;
            }
        }
        return false;
    }

    /** Module tier at a layout position; null = unloaded chunk / not a module. */
    @Nullable
    private static EnergyCellTier tierOfModuleAt(Level level, MultiblockScanner.Layout layout, int position) {
        var pos = new BlockPos.MutableBlockPos();
        layout.modulePos(position, pos);
        if (!level.isLoaded(pos)) {
            return null;
        }
        if (level.getBlockEntity(pos) instanceof EnergyCellModuleBlockEntity m) {
            return m.tier();
        }
        return level.getBlockState(pos).getBlock()
                        instanceof EnergyCellModuleBlock block
                ? block.tier()
                : null;
    }

    /** Module entity at a layout position; null when unloaded or not a module. */
    @Nullable
    private static EnergyCellModuleBlockEntity moduleAt(Level level, MultiblockScanner.Layout layout, int position) {
        var pos = new BlockPos.MutableBlockPos();
        layout.modulePos(position, pos);
        if (!level.isLoaded(pos)) {
            return null;
        }
        return level.getBlockEntity(pos) instanceof EnergyCellModuleBlockEntity m ? m : null;
    }

    // Fills the reused scratch array with the gains of this module's components.
    private ComponentGain[] componentGainsScratch() {
        // The array is shared by every call on this module and is overwritten by the next call, so
        // a caller must use the result before calling again. Entries beyond the inventory size
        // stay null.
        Arrays.fill(this.gainScratch, null);
        int n = Math.min(this.components.size(), this.gainScratch.length);
        for (int i = 0; i < n; i++) {
            this.gainScratch[i] = StorageComponents.gainOf(this.components.getStackInSlot(i));
        }
        return this.gainScratch;
    }

    // Faces whose loaded neighbour is a structure part.
    private EnumSet<Direction> getConnections() {
        var connections = EnumSet.noneOf(Direction.class);
        var level = this.level;
        if (level == null) {
            return connections;
        }
        var neighborPos = new BlockPos.MutableBlockPos();
        for (var dir : DIRECTIONS) {
            neighborPos.setWithOffset(this.worldPosition, dir);
            // Unloaded neighbours count as not connected.
            if (level.isLoaded(neighborPos)
                    && MultiblockScanner.isStructurePart(level.getBlockState(neighborPos))) {
                connections.add(dir);
            }
        }
        return connections;
    }

    /** The structure core chunk is loaded (always true for a core). */
    public boolean isCoreChunkLoaded() {
        return this.corePos == null || (this.level != null && this.level.isLoaded(this.corePos));
    }

    /** Grid nodes of all loaded structure members, this module's first; empty when not formed. */
    private Iterator<IGridNode> getMultiblockNodes() {
        var level = this.level;
        var core = this.resolveCore();
        if (level == null
                || core == null
                || core.structureOrigin == null
                || core.ownStats.side() <= 1) {
            return Collections.emptyIterator();
        }
        try {
            var nodes = new ArrayList<IGridNode>();
            // This module's node goes first. Members whose node is not yet created are left out.
            var self = this.getMainNode().getNode();
            if (self != null) {
                nodes.add(self);
            }
            for (var member : this.structureModules()) {
                if (member == this) {
                    continue;
                }
                var node = member.getMainNode().getNode();
                if (node != null) {
                    nodes.add(node);
                }
            }
            return nodes.iterator();
        } catch (Exception e) {
            // Never fail the grid query; report no multiblock nodes this time.
            LOG.warn(
                    "[结构] 多块节点枚举失败，本次退化为单块：{} @ {}",
                    this.worldPosition,
                    level.dimension().location(),
                    e);
            return Collections.emptyIterator();
        }
    }

    public ModelData getModelData() {
        return EnergyCellModuleModelData.create(this.getConnections());
    }

    /**
     * Writes the FORMED blockstate property. Skipped while the block is being removed or not
     * loaded; if the block at this position is no longer a module, a rate-limited warning is logged.
     */
    private void updateFormedState(boolean formed) {
        var level = this.level;
        if (level == null || level.isClientSide()) {
            return;
        }
        // No FORMED write happens while removing, after removal, or while the chunk is not loaded.
        if (this.beingRemoved || this.isRemoved() || this.notLoaded()) {
            return;
        }
        var state = this.getBlockState();
        if (!(state.getBlock() instanceof EnergyCellModuleBlock)) {
            var now = level.getGameTime();
            // Uses the same throttle fields as guardStructureGet, under its own entry key.
            var mayLog = !"写成型态".equals(this.lastFaultEntry) || now - this.lastFaultLogTick >= FAULT_LOG_INTERVAL_TICKS;
            this.lastFaultEntry = "写成型态";
            this.lastFaultLogTick = now;
            if (mayLog) {
                LOG.warn(
                        "[结构] 写成型态时发现位置上的方块已不是本模组的：{} 现为 {}（写 FORMED={} 已跳过）",
                        this.worldPosition,
                        state.getBlock(),
                        formed);
            }
            return;
        }
        if (state.getValue(EnergyCellModuleBlock.FORMED) != formed) {
            level.setBlock(this.worldPosition, state.setValue(EnergyCellModuleBlock.FORMED, formed), Block.UPDATE_CLIENTS);
        }
    }

    // ─── persistence ────────────────────────────────────────────────────────

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        // Members persist only their core position; a formed core persists origin and stats.
        if (this.corePos != null) {
            // A standalone core saves no structure keys.
            data.putLong("core", this.corePos.asLong());
        } else if (this.structureOrigin != null) {
            data.putLong("origin", this.structureOrigin.asLong());
            data.putInt("side", this.ownStats.side());
            data.putLong("capacity", this.ownStats.totalCapacity());
            data.putLong("rate", this.ownStats.totalTransferRate());
            data.putLong("input", this.ownStats.totalInputRate());
            data.putLong("rateCap", this.ownStats.rateCapSum());
            data.putLong("inputCap", this.ownStats.inputCapSum());
            data.putInt("tierMask", this.ownStats.tierMask());
        }
    }

    /** Highest tier named by the mask, at least this module's own tier. */
    private EnergyCellTier highestTier(int tierMask) {
        // Mask bits of tiers outside ModularCellTiers.all() are ignored.
        var best = this.tier;
        for (var candidate : ModularCellTiers.all()) {
            if ((tierMask & StructureStats.tierBit(candidate)) != 0
                    && ModularCellTiers.indexOf(candidate) > ModularCellTiers.indexOf(best)) {
                best = candidate;
            }
        }
        return best;
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        // Suppress gain refreshes while the inventory is replayed.
        this.loading = true;
        try {
            // finally clears the flag even when loading throws, so later inventory changes still
            // push gains.
            super.loadTag(data, registries);
        } finally {
            this.loading = false;
        }
        // Gains are recomputed once here, because the replay skipped onChangeInventory.
        this.recomputeOwnGains();
        this.corePos = data.contains("core") ? BlockPos.of(data.getLong("core")) : null;
        if (this.level != null && this.level.isClientSide()) {
            this.requestModelDataUpdate();
        }
        this.structureOrigin = data.contains("origin") ? BlockPos.of(data.getLong("origin")) : null;

        // A member keeps only its core position. Any saved origin is dropped and standalone stats
        // are used.
        if (this.corePos != null) {
            this.structureOrigin = null;
            this.ownStats = StructureStats.single(this.tier, this.componentGainsScratch());
            this.setInternalMaxPower(this.ownStats.totalCapacity());
            return;
        }
        // Implausible saved stats fall back to standalone stats.
        var side = data.getInt("side");
        var capacity = data.getLong("capacity");
        var rate = data.getLong("rate");
        // Valid saves have a side of 2..16 and a non-negative capacity and rate. Anything else
        // loads as a standalone core.
        if (this.structureOrigin == null
                || side <= 1
                || side > ModularCellConstants.MAX_SIDE
                || capacity < 0
                || rate < 0) {
            this.structureOrigin = null;
            this.ownStats = StructureStats.single(this.tier, this.componentGainsScratch());
            this.setInternalMaxPower(this.ownStats.totalCapacity());
            return;
        }
        var tierMask = data.getInt("tierMask");
        // The tier comes from the saved mask and is never below this module's own tier.
        var stampedTier = this.highestTier(tierMask);
        // Missing caps fall back to the tier defaults.
        var rateCap = data.contains("rateCap") ? data.getLong("rateCap") : stampedTier.maxTransferRate();
        var inputCap = data.contains("inputCap") ? data.getLong("inputCap") : stampedTier.maxInputRate();
        this.ownStats = StructureStats.of(stampedTier, tierMask, side, capacity, rate, rateCap, inputCap);
        this.setInternalMaxPower(this.ownStats.totalCapacity());
    }

    @Override
    public void onReady() {
        // Set before super.onReady so the node comes up with the right flag. Storage is public
        // only on a formed core.
        this.setInternalPublicPowerStorage(this.isCore() && this.isFormed());
        super.onReady();
        this.onGridConnectableSidesChanged();
        // Members never hold capacity.
        if (!this.isCore()) {
            this.setInternalMaxPower(0);
        }
        // Bring the FORMED blockstate in line with the loaded structure reference.
        if (this.isFormed()) {
            this.guardStructure("读档自愈成型态", () -> this.updateFormedState(true));
        } else if (!this.isPartOfFormedStructure()) {
            // Reached only by a module in no structure. A member whose core is unloaded matches
            // neither branch and keeps its saved FORMED value.
            this.guardStructure("读档自愈成型态（清除）", () -> this.updateFormedState(false));
        }
        if (this.isCore()) {
            this.guardStructure("核心加载后重推成员暴露面", this::refreshMemberExposure);
            // Every core queues a rescan on load, so saved stats are replaced by a fresh scan on a
            // later server tick.
            rebuildAt(this.level, this.worldPosition);
        }
    }

    /** Core only: refresh the exposed sides of loaded members and rebind loaded monitors. */
    private void refreshMemberExposure() {
        var level = this.level;
        var origin = this.structureOrigin;
        var side = this.ownStats.side();
        if (level == null || origin == null || side <= 1) {
            return;
        }
        var layout = new MultiblockScanner.Layout(origin, side);
        var pos = new BlockPos.MutableBlockPos();
        for (int i = 0, count = layout.moduleCount(); i < count; i++) {
            layout.modulePos(i, pos);
            if (!level.isLoaded(pos)) {
                continue;
            }
            if (level.getBlockEntity(pos) instanceof EnergyCellModuleBlockEntity peer
                    && peer != this) {
                // Members re-announce their sides now that the core, which answers isFormed for
                // them, is loaded.
                peer.onGridConnectableSidesChanged();
            } else if (level.getBlockEntity(pos) instanceof MonitorBlockEntity monitor) {
                monitor.setCorePos(this.worldPosition);
            }
        }
    }
}
