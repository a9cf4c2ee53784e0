// Stand-in for NeoForge's DeferredRegister: collects a mod's entries for one registry and registers them at its RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    /** Holder -> value factory, in declaration order. */
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(final ResourceKey<? extends Registry<T>> registryKey, final String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(final ResourceKey<? extends Registry<T>> registryKey,
            final String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Blocks createBlocks(final String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(final String namespace) {
        return new Items(namespace);
    }

    /** Declares an entry {@code namespace:name}; the supplier runs at the registry's RegisterEvent. */
    public <I extends T> DeferredHolder<T, I> register(final String name, final Supplier<? extends I> factory) {
        return add(new DeferredHolder<>(id(name)), factory);
    }

    protected final <I extends T, H extends DeferredHolder<T, I>> H add(final H holder,
            final Supplier<? extends I> factory) {
        this.entries.put(holder, factory);
        return holder;
    }

    protected final ResourceLocation id(final String name) {
        return ResourceLocation.fromNamespaceAndPath(this.namespace, name);
    }

    /** Creates this register's (new) registry and adds it to BuiltInRegistries.REGISTRIES, so the host fires its event. */
    public Registry<T> makeRegistry(final Consumer<RegistryBuilder<T>> configurator) {
        final RegistryBuilder<T> builder = new RegistryBuilder<>(this.registryKey);
        configurator.accept(builder);
        final MappedRegistry<T> registry = builder.create();
        BuiltInRegistries.REGISTRIES.put(this.registryKey, registry);
        return registry;
    }

    /** Listens on the mod bus for this registry's RegisterEvent. */
    public void register(final IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, this::registerEntries);
    }

    private void registerEntries(final RegisterEvent event) {
        if (!event.getRegistryKey().equals(this.registryKey)) {
            return;
        }
        for (final Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entry : this.entries.entrySet()) {
            final T value = entry.getValue().get();
            event.register(this.registryKey, entry.getKey().getId(), () -> value);
            entry.getKey().bind(value);
        }
    }

    /** A DeferredRegister for blocks, whose holders are DeferredBlocks. */
    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(final String namespace) {
            super(Registries.BLOCK, namespace);
        }

        @Override
        public <B extends Block> DeferredBlock<B> register(final String name, final Supplier<? extends B> factory) {
            return add(new DeferredBlock<>(id(name)), factory);
        }
    }

    /** A DeferredRegister for items, whose holders are DeferredItems. */
    public static class Items extends DeferredRegister<Item> {
        protected Items(final String namespace) {
            super(Registries.ITEM, namespace);
        }

        @Override
        public <I extends Item> DeferredItem<I> register(final String name, final Supplier<? extends I> factory) {
            return add(new DeferredItem<>(id(name)), factory);
        }

        /** Declares {@code new BlockItem(block, new Item.Properties())} under {@code name}. */
        public DeferredItem<BlockItem> registerSimpleBlockItem(final String name, final Supplier<? extends Block> block) {
            return register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        }
    }
}
