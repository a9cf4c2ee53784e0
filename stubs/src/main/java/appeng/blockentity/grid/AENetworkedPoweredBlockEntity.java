// Stand-in for AE2's AENetworkedPoweredBlockEntity: a grid-node host with an internal AE buffer, an FE input adapter and a saved internal inventory.
package appeng.blockentity.grid;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.energy.IAEPowerStorage;
import appeng.api.networking.events.GridPowerStorageStateChanged;
import appeng.api.networking.events.GridPowerStorageStateChanged.PowerEventType;
import appeng.api.orientation.BlockOrientation;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.me.ManagedGridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

public class AENetworkedPoweredBlockEntity extends AEBaseBlockEntity implements IInWorldGridNodeHost, IAEPowerStorage {
    private static final String TAG_POWER = "internalCurrentPower";
    private static final String TAG_INVENTORY = "inv";

    private static final InternalInventory EMPTY_INVENTORY = new InternalInventory() {
        @Override
        public int size() {
            return 0;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return ItemStack.EMPTY;
        }

        @Override
        public void setItemDirect(int slot, ItemStack stack) {
            throw new IndexOutOfBoundsException(slot);
        }
    };

    // A field initialiser, so the node exists when the subclass constructor runs.
    private final ManagedGridNode mainNode = new ManagedGridNode(this);
    private double internalCurrentPower;
    private double internalMaxPower;
    private boolean internalPublicPowerStorage;
    @Nullable
    private IEnergyStorage feAdapter;

    public AENetworkedPoweredBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public IManagedGridNode getMainNode() {
        return this.mainNode;
    }

    /** Sides on which the node can connect; all by default. */
    public Set<Direction> getGridConnectableSides(@Nullable BlockOrientation orientation) {
        return EnumSet.allOf(Direction.class);
    }

    /** Re-reads {@link #getGridConnectableSides} into the node's exposed sides. */
    public void onGridConnectableSidesChanged() {
        // This stub always passes NORTH_UP, whereas AE2 passes the block's current orientation, so
        // a subclass here cannot make its exposed sides depend on which way the block faces.
        this.mainNode.setExposedOnSides(getGridConnectableSides(BlockOrientation.NORTH_UP));
    }

    /** The node comes up here: it becomes ready and exposes the connectable sides. */
    @Override
    public void onReady() {
        super.onReady();
        this.mainNode.create();
        onGridConnectableSidesChanged();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        this.mainNode.destroy();
    }

    // ─── internal inventory ───

    /** The inventory saved with this block entity; empty unless a subclass has one. */
    public InternalInventory getInternalInventory() {
        return EMPTY_INVENTORY;
    }

    /** The internal inventory's stacks drop with the block. */
    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        super.addAdditionalDrops(level, pos, drops);
        var inv = getInternalInventory();
        for (int slot = 0; slot < inv.size(); slot++) {
            var stack = inv.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                drops.add(stack.copy());
            }
        }
    }

    // ─── internal AE buffer ───

    public double getInternalCurrentPower() {
        return this.internalCurrentPower;
    }

    public void setInternalCurrentPower(double power) {
        this.internalCurrentPower = power;
    }

    public double getInternalMaxPower() {
        return this.internalMaxPower;
    }

    public void setInternalMaxPower(double power) {
        this.internalMaxPower = power;
    }

    public void setInternalPublicPowerStorage(boolean publicPowerStorage) {
        this.internalPublicPowerStorage = publicPowerStorage;
    }

    /**
     * Puts power into the buffer up to its max and returns what did not fit. MODULATE changes the
     * buffer (and announces crossing empty or full); SIMULATE only computes.
     */
    protected double funnelPowerIntoStorage(double power, Actionable mode) {
        var current = getInternalCurrentPower();
        var max = getInternalMaxPower();
        var space = Math.max(0, max - current);
        var accepted = Math.max(0, Math.min(power, space));
        if (mode == Actionable.MODULATE && accepted > 0) {
            var after = accepted >= space ? max : current + accepted;
            this.internalCurrentPower = after;
            if (current <= 0) {
                emitPowerStateEvent(PowerEventType.PROVIDE_POWER);
            }
            if (after >= max) {
                emitPowerStateEvent(PowerEventType.REQUEST_POWER);
            }
        }
        return power - accepted;
    }

    /** How much of maxRequired the buffer could still take. */
    protected double getFunnelPowerDemand(double maxRequired) {
        return Math.max(0, Math.min(maxRequired, getInternalMaxPower() - getInternalCurrentPower()));
    }

    /** Tells the grid the buffer crossed empty or full. */
    protected void emitPowerStateEvent(GridPowerStorageStateChanged.PowerEventType type) {
        this.mainNode.ifPresent(grid -> grid.postEvent(new GridPowerStorageStateChanged(this, type)));
    }

    // ─── IAEPowerStorage (what the grid calls) ───

    @Override
    public double injectAEPower(double amt, Actionable mode) {
        return isAEPublicPowerStorage() ? funnelPowerIntoStorage(amt, mode) : amt;
    }

    @Override
    public double extractAEPower(double amt, Actionable mode, PowerMultiplier usePowerMultiplier) {
        if (!isAEPublicPowerStorage()) {
            return 0;
        }
        var current = getInternalCurrentPower();
        var max = getInternalMaxPower();
        var taken = Math.max(0, Math.min(usePowerMultiplier.multiply(amt), current));
        if (mode == Actionable.MODULATE && taken > 0) {
            var after = taken >= current ? 0 : current - taken;
            this.internalCurrentPower = after;
            if (current >= max) {
                emitPowerStateEvent(PowerEventType.REQUEST_POWER);
            }
            if (after <= 0) {
                emitPowerStateEvent(PowerEventType.PROVIDE_POWER);
            }
        }
        return usePowerMultiplier.divide(taken);
    }

    @Override
    public double getAEMaxPower() {
        return getInternalMaxPower();
    }

    @Override
    public double getAECurrentPower() {
        return getInternalCurrentPower();
    }

    @Override
    public boolean isAEPublicPowerStorage() {
        return this.internalPublicPowerStorage;
    }

    // ─── FE adapter (2 FE = 1 AE), insert only ───

    @Nullable
    public IEnergyStorage getEnergyStorage(@Nullable Direction side) {
        if (this.feAdapter == null) {
            this.feAdapter = new FeAdapter();
        }
        return this.feAdapter;
    }

    private final class FeAdapter implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            if (toReceive <= 0) {
                return 0;
            }
            var accepted = getFunnelPowerDemand(toReceive / 2.0);
            var leftover = funnelPowerIntoStorage(accepted, simulate ? Actionable.SIMULATE : Actionable.MODULATE);
            return (int) ((accepted - leftover) * 2);
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, getInternalCurrentPower() * 2);
        }

        @Override
        public int getMaxEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, getInternalMaxPower() * 2);
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }

    // ─── saving ───

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        data.putDouble(TAG_POWER, this.internalCurrentPower);
        var inv = getInternalInventory();
        if (inv.size() > 0) {
            var invTag = new CompoundTag();
            for (int slot = 0; slot < inv.size(); slot++) {
                var stack = inv.getStackInSlot(slot);
                if (!stack.isEmpty()) {
                    var stackTag = new CompoundTag();
                    // This stub writes only each stack's item id and count, so data components on
                    // a stack are lost on save and load, unlike AE2, which saves whole stacks with
                    // their components.
                    stackTag.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                    stackTag.putInt("count", stack.getCount());
                    invTag.put(Integer.toString(slot), stackTag);
                }
            }
            data.put(TAG_INVENTORY, invTag);
        }
    }

    /** Restores the buffer and writes every inventory slot (so the host hears onChangeInventory). */
    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        if (data.contains(TAG_POWER)) {
            this.internalCurrentPower = data.getDouble(TAG_POWER);
        }
        var inv = getInternalInventory();
        if (inv.size() > 0) {
            var invTag = data.getCompound(TAG_INVENTORY);
            for (int slot = 0; slot < inv.size(); slot++) {
                inv.setItemDirect(slot, readStack(invTag.getCompound(Integer.toString(slot))));
            }
        }
    }

    private static ItemStack readStack(CompoundTag tag) {
        var id = ResourceLocation.tryParse(tag.getString("id"));
        var item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        var count = tag.getInt("count");
        return item == null || count <= 0 ? ItemStack.EMPTY : new ItemStack(item, count);
    }
}
