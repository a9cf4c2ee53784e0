// Stand-in for AE2's in-world tooltip module: loads TooltipProvider plugins and builds a block entity's tooltip lines.
package appeng.integration.modules.igtooltip;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import appeng.api.integrations.igtooltip.ClientRegistration;
import appeng.api.integrations.igtooltip.CommonRegistration;
import appeng.api.integrations.igtooltip.TooltipBuilder;
import appeng.api.integrations.igtooltip.TooltipContext;
import appeng.api.integrations.igtooltip.TooltipProvider;
import appeng.api.integrations.igtooltip.providers.BodyProvider;
import appeng.api.integrations.igtooltip.providers.ServerDataProvider;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class TooltipProviders {
    private record DataEntry(ResourceLocation id, Class<?> blockEntityClass, ServerDataProvider<?> provider) {
    }

    private record BodyEntry(Class<?> blockEntityClass, Class<?> blockClass, ResourceLocation id,
            BodyProvider<?> provider) {
    }

    private static final List<DataEntry> DATA = new ArrayList<>();
    private static final List<BodyEntry> BODIES = new ArrayList<>();

    private static final CommonRegistration COMMON = new CommonRegistration() {
        @Override
        public <T extends BlockEntity> void addBlockEntityData(ResourceLocation id, Class<T> blockEntityClass,
                ServerDataProvider<? super T> provider) {
            DATA.add(new DataEntry(id, blockEntityClass, provider));
        }
    };

    private static final ClientRegistration CLIENT = new ClientRegistration() {
        @Override
        public <T extends BlockEntity> void addBlockEntityBody(Class<T> blockEntityClass,
                Class<? extends Block> blockClass, ResourceLocation id, BodyProvider<? super T> provider) {
            BODIES.add(new BodyEntry(blockEntityClass, blockClass, id, provider));
        }
    };

    private TooltipProviders() {
    }

    /** Finds every TooltipProvider through ServiceLoader and lets it register (common, then client). */
    public static void loadAll() {
        DATA.clear();
        BODIES.clear();
        for (TooltipProvider provider : ServiceLoader.load(TooltipProvider.class)) {
            provider.registerCommon(COMMON);
            provider.registerClient(CLIENT);
        }
    }

    /**
     * The lines the tooltip would show for the block entity: the matching server data providers fill
     * one tag, then the body providers matching the block entity and its block read it.
     */
    @SuppressWarnings("unchecked")
    public static List<Component> tooltip(Player player, BlockEntity blockEntity) {
        var serverData = new CompoundTag();
        for (var entry : DATA) {
            if (entry.blockEntityClass().isInstance(blockEntity)) {
                ((ServerDataProvider<Object>) entry.provider()).provideServerData(player, blockEntity, serverData);
            }
        }
        var context = new TooltipContext(serverData, player);
        var lines = new ArrayList<Component>();
        TooltipBuilder builder = (line, id) -> lines.add(line);
        var block = blockEntity.getBlockState().getBlock();
        for (var entry : BODIES) {
            if (entry.blockEntityClass().isInstance(blockEntity) && entry.blockClass().isInstance(block)) {
                ((BodyProvider<Object>) entry.provider()).buildTooltip(blockEntity, context, builder);
            }
        }
        return lines;
    }
}
