// Stand-in for AE2's AEBaseBlockEntity: onReady on the server tick after loading, loadTag/saveAdditional plumbing, client updates.
package appeng.blockentity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import appeng.hooks.ticking.TickHandler;
import appeng.util.SettingsFrom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class AEBaseBlockEntity extends BlockEntity {
    private static final Map<BlockEntityType<?>, Item> BLOCK_ENTITY_ITEMS = new HashMap<>();

    public AEBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Records the item that represents the block entity type. */
    public static void registerBlockEntityItem(BlockEntityType<?> type, Item item) {
        BLOCK_ENTITY_ITEMS.put(type, item);
    }

    /** On the server, queues {@link #onReady()} for the next server tick. */
    @Override
    public void onLoad() {
        super.onLoad();
        if (this.level != null && !this.level.isClientSide()) {
            TickHandler.instance().addInit(this);
        }
    }

    /** Called on the first server tick after the block entity was loaded. */
    public void onReady() {
    }

    @Override
    protected void loadAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.loadAdditional(data, registries);
        loadTag(data, registries);
    }

    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
    }

    /** Asks for the block entity to be sent to clients again. */
    public void markForClientUpdate() {
        if (this.level != null) {
            var state = getBlockState();
            this.level.sendBlockUpdated(this.worldPosition, state, state, 3);
        }
    }

    /** True without a level, once removed, or while its position is not loaded. */
    public boolean notLoaded() {
        return this.level == null || isRemoved() || !this.level.isLoaded(this.worldPosition);
    }

    /** Stacks dropped besides the block's own drops when the block is removed; none by default. */
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
    }

    /** Settings carried over to the dropped item; these block entities export none. */
    public DataComponentMap exportSettings(SettingsFrom mode, @Nullable Player player) {
        return DataComponentMap.EMPTY;
    }
}
