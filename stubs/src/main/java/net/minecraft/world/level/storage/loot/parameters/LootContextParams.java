// Stand-in for Minecraft's LootContextParams: the loot parameters block drops use.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Declares only three parameters, while Minecraft's class also has ORIGIN, TOOL and more.
 */
public final class LootContextParams {
    public static final LootContextParam<Entity> THIS_ENTITY = create("this_entity");
    public static final LootContextParam<BlockState> BLOCK_STATE = create("block_state");
    public static final LootContextParam<BlockEntity> BLOCK_ENTITY = create("block_entity");

    private LootContextParams() {
    }

    private static <T> LootContextParam<T> create(String path) {
        return new LootContextParam<>(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
