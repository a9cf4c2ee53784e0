// Stand-in for Jade's plugin loader and storage tooltips: records providers and answers what Jade would show.
package snownee.jade;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import snownee.jade.api.Accessor;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.view.ClientViewGroup;
import snownee.jade.api.view.EnergyView;
import snownee.jade.api.view.IClientExtensionProvider;
import snownee.jade.api.view.IServerExtensionProvider;
import snownee.jade.api.view.ItemView;
import snownee.jade.api.view.ViewGroup;

/**
 * Host-facing: {@link #loadPlugin} runs a plugin's registrations; {@link #energyGroups} and
 * {@link #itemGroups} give the client groups Jade would draw for a block entity.
 */
public final class Jade {
    private static final Map<Class<?>, List<IServerExtensionProvider<EnergyView>>> ENERGY = new HashMap<>();
    private static final Map<Class<?>, List<IServerExtensionProvider<ItemStack>>> ITEMS = new HashMap<>();
    private static final Map<ResourceLocation, IClientExtensionProvider<EnergyView, EnergyView>> ENERGY_CLIENT =
            new LinkedHashMap<>();
    private static final Map<ResourceLocation, IClientExtensionProvider<ItemStack, ItemView>> ITEMS_CLIENT =
            new LinkedHashMap<>();

    private static final IWailaCommonRegistration COMMON = new IWailaCommonRegistration() {
        @Override
        public void registerEnergyStorage(IServerExtensionProvider<EnergyView> provider, Class<?> target) {
            ENERGY.computeIfAbsent(target, t -> new ArrayList<>()).add(provider);
        }

        @Override
        public void registerItemStorage(IServerExtensionProvider<ItemStack> provider, Class<?> target) {
            ITEMS.computeIfAbsent(target, t -> new ArrayList<>()).add(provider);
        }
    };

    private static final IWailaClientRegistration CLIENT = new IWailaClientRegistration() {
        @Override
        public void registerEnergyStorageClient(IClientExtensionProvider<EnergyView, EnergyView> provider) {
            ENERGY_CLIENT.put(provider.getUid(), provider);
        }

        @Override
        public void registerItemStorageClient(IClientExtensionProvider<ItemStack, ItemView> provider) {
            ITEMS_CLIENT.put(provider.getUid(), provider);
        }
    };

    private Jade() {
    }

    /**
     * Calls register and registerClient together with no side check, whereas Jade calls
     * registerClient only on the client.
     */
    public static void loadPlugin(IWailaPlugin plugin) {
        plugin.register(COMMON);
        plugin.registerClient(CLIENT);
    }

    /** Energy groups; without a provider for the class, one group from the block's FE capability. */
    public static List<ClientViewGroup<EnergyView>> energyGroups(BlockEntity be) {
        return groups(be, ENERGY, ENERGY_CLIENT, Jade::defaultEnergy, view -> view);
    }

    /** Item groups; without a provider for the class, one group from the block's item handler. */
    public static List<ClientViewGroup<ItemView>> itemGroups(BlockEntity be) {
        return groups(be, ITEMS, ITEMS_CLIENT, Jade::defaultItems, ItemView::new);
    }

    /**
     * Providers of the closest registered class are asked in priority order; the first non-null
     * answer counts and goes through the client provider of the same uid (or the default view).
     */
    private static <IN, OUT> List<ClientViewGroup<OUT>> groups(BlockEntity be,
            Map<Class<?>, List<IServerExtensionProvider<IN>>> server,
            Map<ResourceLocation, IClientExtensionProvider<IN, OUT>> client,
            Function<BlockEntity, List<ViewGroup<IN>>> fallback, Function<IN, OUT> defaultView) {
        Accessor<BlockEntity> accessor = () -> be;
        List<IServerExtensionProvider<IN>> providers = List.of();
        for (Class<?> c = be.getClass(); c != null; c = c.getSuperclass()) {
            if (server.containsKey(c)) {
                providers = server.get(c);
                break;
            }
        }
        List<IServerExtensionProvider<IN>> sorted = new ArrayList<>(providers);
        sorted.sort(Comparator.comparingInt(IServerExtensionProvider::getDefaultPriority));
        for (IServerExtensionProvider<IN> provider : sorted) {
            List<ViewGroup<IN>> groups = provider.getGroups(accessor);
            if (groups == null) {
                continue;
            }
            // The server groups go straight to the client provider here, while Jade sends them to
            // the client over the network first.
            IClientExtensionProvider<IN, OUT> view = client.get(provider.getUid());
            return view != null ? view.getClientGroups(accessor, groups) : defaultGroups(groups, defaultView);
        }
        return defaultGroups(fallback.apply(be), defaultView);
    }

    private static <IN, OUT> List<ClientViewGroup<OUT>> defaultGroups(List<ViewGroup<IN>> groups,
            Function<IN, OUT> view) {
        return groups.stream().map(g -> new ClientViewGroup<>(g.views.stream().map(view).toList())).toList();
    }

    private static List<ViewGroup<EnergyView>> defaultEnergy(BlockEntity be) {
        Level level = be.getLevel();
        IEnergyStorage storage = level == null ? null
                : level.getCapability(Capabilities.EnergyStorage.BLOCK, be.getBlockPos(), null);
        if (storage == null) {
            return List.of();
        }
        return List.of(new ViewGroup<>(List.of(new EnergyView(storage.getEnergyStored(), storage.getMaxEnergyStored()))));
    }

    private static List<ViewGroup<ItemStack>> defaultItems(BlockEntity be) {
        Level level = be.getLevel();
        IItemHandler handler = level == null ? null
                : level.getCapability(Capabilities.ItemHandler.BLOCK, be.getBlockPos(), null);
        if (handler == null) {
            return List.of();
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                stacks.add(stack.copy());
            }
        }
        return List.of(new ViewGroup<>(stacks));
    }
}
