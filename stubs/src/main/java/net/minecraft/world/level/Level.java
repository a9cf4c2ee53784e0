// Stand-in for Minecraft's Level: a world of block states and block entities by position, with block updates and drops.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

/**
 * Every position holds air until set; every chunk (16x16 column) is loaded until setLoaded(pos, false).
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Registry<Level>> DIMENSION =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "dimension"));
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    private final List<ItemStack> drops = new ArrayList<>();
    private final List<BlockPos> blockUpdates = new ArrayList<>();
    protected long gameTime;

    protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Sets the state at pos (false if it already was that state). The old block's onRemove runs (unless it
     * was air), then its block entity goes away when the block changes or the new one has none; an EntityBlock
     * without an entity gets a new one (setLevel, then onLoad); a kept entity gets the new state. Then the new
     * block's onPlace runs, the client update is recorded when flags has UPDATE_CLIENTS (2), and each non-air
     * neighbour (Direction order) gets updateShape.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            states.remove(at);
        } else {
            states.put(at, state);
        }
        if (!old.isAir()) {
            old.getBlock().onRemove(old, this, at, state, false);
        }
        BlockEntity entity = blockEntities.get(at);
        if (entity != null && (!old.is(state.getBlock()) || !(state.getBlock() instanceof EntityBlock))) {
            blockEntities.remove(at);
            entity.setRemoved();
            entity = null;
        }
        if (entity != null) {
            entity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(at, state);
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(at, created);
                created.onLoad();
            }
        }
        state.getBlock().onPlace(state, this, at, old, false);
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(at, old, state, flags);
        }
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = at.relative(direction);
            BlockState neighbour = getBlockState(neighbourPos);
            if (!neighbour.isAir()) {
                BlockState updated = neighbour.getBlock().updateShape(neighbour, direction.getOpposite(), state, this, neighbourPos, at);
                if (updated != neighbour) {
                    setBlock(neighbourPos, updated, flags);
                }
            }
        }
        return true;
    }

    /**
     * Puts saved blocks back as a chunk load does: the states without place/remove hooks, each block
     * entity made by its block and loaded from its saved tag (loadWithComponents) before it has a level;
     * once all are in, each gets setLevel, then onLoad.
     */
    public void loadSavedBlocks(Map<BlockPos, BlockState> savedStates, Map<BlockPos, CompoundTag> savedEntities,
                                HolderLookup.Provider registries) {
        List<BlockEntity> loaded = new ArrayList<>();
        savedStates.forEach((pos, state) -> {
            states.put(pos.immutable(), state);
            if (savedEntities.containsKey(pos) && state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity entity = entityBlock.newBlockEntity(pos.immutable(), state);
                if (entity != null) {
                    entity.loadWithComponents(savedEntities.get(pos), registries);
                    blockEntities.put(pos.immutable(), entity);
                    loaded.add(entity);
                }
            }
        });
        for (BlockEntity entity : loaded) {
            entity.setLevel(this);
        }
        for (BlockEntity entity : loaded) {
            entity.onLoad();
        }
    }

    /** Sets air at pos. */
    public boolean removeBlock(BlockPos pos) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * Removes the block at pos; with drop (server side) its getDrops (block state, block entity, breaker as
     * loot parameters) are added to drops() first, unless the breaker is a player without the tool the
     * block needs. Returns whether a block was removed.
     */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop && this instanceof ServerLevel serverLevel
                && (!(breaker instanceof Player player) || player.hasCorrectToolForDrops(state))) {
            LootParams.Builder params = new LootParams.Builder(serverLevel).withParameter(LootContextParams.BLOCK_STATE, state);
            BlockEntity entity = getBlockEntity(pos);
            if (entity != null) {
                params.withParameter(LootContextParams.BLOCK_ENTITY, entity);
            }
            if (breaker != null) {
                params.withParameter(LootContextParams.THIS_ENTITY, breaker);
            }
            drops.addAll(state.getBlock().getDrops(state, params));
        }
        return removeBlock(pos);
    }

    /** Records pos as sent to clients (see blockUpdates()). */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        blockUpdates.add(pos.immutable());
    }

    public boolean isLoaded(BlockPos pos) {
        return !unloadedChunks.contains(chunkKey(pos));
    }

    public boolean hasChunkAt(BlockPos pos) {
        return isLoaded(pos);
    }

    /** Loads or unloads the 16x16 chunk column holding pos (only isLoaded/hasChunkAt see this). */
    public void setLoaded(BlockPos pos, boolean loaded) {
        if (loaded) {
            unloadedChunks.remove(chunkKey(pos));
        } else {
            unloadedChunks.add(chunkKey(pos));
        }
    }

    private static long chunkKey(BlockPos pos) {
        return ((long) (pos.getX() >> 4) << 32) | ((pos.getZ() >> 4) & 0xFFFFFFFFL);
    }

    /** Queues a block tick (server levels run them). */
    public abstract void scheduleTick(BlockPos pos, Block block, int delay);

    /** NeoForge: the capability at pos, through the providers registered for its block entity's type. */
    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** Every stack dropped by destroyBlock, in order (the stand-in for item entities). */
    public List<ItemStack> drops() {
        return drops;
    }
}
