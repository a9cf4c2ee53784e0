// Stand-in for NeoForge's BlockCapability: a named block capability with its providers per block entity type.
package net.neoforged.neoforge.capabilities;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Map<BlockEntityType<?>, ICapabilityProvider<?, C, T>> providers = new LinkedHashMap<>();

    private BlockCapability(final ResourceLocation name) {
        this.name = name;
    }

    /** The classes only fix the type parameters. */
    public static <T, C> BlockCapability<T, C> create(final ResourceLocation name, final Class<T> typeClass,
            final Class<C> contextClass) {
        return new BlockCapability<>(name);
    }

    /** A capability whose context is the queried side (nullable). */
    public static <T> BlockCapability<T, @Nullable Direction> createSided(final ResourceLocation name,
            final Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    public ResourceLocation name() {
        return this.name;
    }

    /** The registered providers in registration order (read-only; for the host's printout). */
    public Map<BlockEntityType<?>, ICapabilityProvider<?, C, T>> providers() {
        return Collections.unmodifiableMap(this.providers);
    }

    void addProvider(final BlockEntityType<?> type, final ICapabilityProvider<?, C, T> provider) {
        this.providers.put(type, provider);
    }

    /** Asks the provider registered for the block entity's type; null without a block entity or provider. */
    @SuppressWarnings("unchecked")
    @Nullable
    public T getCapability(final Level level, final BlockPos pos, final BlockState state,
            @Nullable final BlockEntity blockEntity, final C context) {
        if (blockEntity == null) {
            return null;
        }
        final var provider = (ICapabilityProvider<BlockEntity, C, T>) this.providers.get(blockEntity.getType());
        return provider == null ? null : provider.getCapability(blockEntity, context);
    }

    @Override
    public String toString() {
        return "BlockCapability[" + this.name + "]";
    }
}
