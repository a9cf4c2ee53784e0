package io.github.ralnovex.ae2modularcells.api;

import io.github.ralnovex.ae2modularcells.common.EnergyCellTier;
import io.github.ralnovex.ae2modularcells.common.ModularCellTiers;
import io.github.ralnovex.ae2modularcells.common.block.EnergyCellModuleBlock;
import io.github.ralnovex.ae2modularcells.common.block.entity.EnergyCellModuleBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Public entry point for registering energy cell tiers and their module block sets.
 *
 * <p>Registration is only possible until {@link #validateAll} has run; after that every register
 * method throws.
 */
public final class ModularCellsApi {

    /**
     * Module block sets registered through DeferredRegister; resolved once their holders are bound.
     */
    private static final List<DeferredModuleBlockSet> DEFERRED_SETS =
            Collections.synchronizedList(new ArrayList<>());

    /**
     * Module block sets registered from already-constructed objects.
     *
     * <p>No dedupe: registering twice for a tier appends a second set for it, which
     * {@link #validateAll} rejects.
     */
    private static final List<ModuleBlockSet> DIRECT_SETS =
            Collections.synchronizedList(new ArrayList<>());

    /**
     * Cached merge of both source lists, so lookup sites always receive resolved
     * {@link ModuleBlockSet}s. Reset whenever a set is added.
     */
    private static volatile List<ModuleBlockSet> merged;

    /**
     * Set only by validateAll and never reset. It is volatile so register calls on other threads
     * see the close.
     */
    private static volatile boolean registrationClosed;

    private ModularCellsApi() {}

    /**
     * Registers a module block, its item and its block entity type for a tier, named by
     * {@link #blockName(EnergyCellTier)}.
     */
    public static DeferredModuleBlockSet registerEnergyCellModule(
            DeferredRegister.Blocks blocks,
            DeferredRegister.Items items,
            DeferredRegister<BlockEntityType<?>> blockEntities,
            EnergyCellTier tier) {
        // Uses the conventional name, for example tier id "basic" gives
        // "basic_energy_cell_module".
        return registerEnergyCellModule(blocks, items, blockEntities, tier, blockName(tier));
    }

    /**
     * @param name registry name used for the block, the item and the block entity type.
     */
    public static DeferredModuleBlockSet registerEnergyCellModule(
            DeferredRegister.Blocks blocks,
            DeferredRegister.Items items,
            DeferredRegister<BlockEntityType<?>> blockEntities,
            EnergyCellTier tier,
            String name) {

        // Checked before anything is handed to the DeferredRegisters, so a late call leaves no
        // stray holders behind.
        if (registrationClosed) {
            throw new IllegalStateException(
                    "ModularCellsApi.registerEnergyCellModule was called for tier " + tier.id()
                            + " after the server started; module block sets must be registered during mod "
                            + "construction (registering this late would leave the block outside NeoForge's "
                            + "registry)");
        }

        // Hardness is 2.5 and blast resistance is 6. The block drops only when mined with the
        // correct tool.
        DeferredBlock<EnergyCellModuleBlock> block = blocks.register(name,
                () -> new EnergyCellModuleBlock(tier, BlockBehaviour.Properties.of()
                        .strength(2.5f, 6f)
                        .requiresCorrectToolForDrops()));

        // The item and the block entity type are registered under the same name as the block.
        DeferredItem<BlockItem> item = items.registerSimpleBlockItem(name, block);

        // Creating the block entity type also hands it to the block.
        var blockEntity = blockEntities.register(name, () -> createBlockEntityType(block));

        DeferredModuleBlockSet set = new DeferredModuleBlockSet(tier, name, block, item, blockEntity);

        // The set is added and the cache cleared under the class lock that allModuleBlockSets
        // builds under, so a merge being built cannot cache a list without this set.
        synchronized (ModularCellsApi.class) {
            DEFERRED_SETS.add(set);
            merged = null;
        }

        return set;
    }

    /**
     * Registers a module block set built from already-constructed objects.
     */
    public static ModuleBlockSet registerModuleBlockSet(
            EnergyCellTier tier,
            ResourceLocation id,
            EnergyCellModuleBlock block,
            BlockItem item,
            BlockEntityType<EnergyCellModuleBlockEntity> blockEntity) {

        if (registrationClosed) {
            throw new IllegalStateException("ModularCellsApi.registerModuleBlockSet was called for tier " + tier.id()
                    + " after the server started; module block sets must be registered during mod construction");
        }

        // The objects are taken as given; whether they are in the registries is checked only by
        // validateAll.
        var set = new ModuleBlockSet(tier, id, block, item, blockEntity);
        // Added and cleared under the class lock, for the same reason as in
        // registerEnergyCellModule.
        synchronized (ModularCellsApi.class) {
            DIRECT_SETS.add(set);
            merged = null;
        }

        return set;
    }

    /**
     * Merges the direct sets with every deferred set whose holders are already bound.
     *
     * <p>The result is only cached once every deferred set is bound; until then it is rebuilt on
     * each call.
     */
    public static List<ModuleBlockSet> allModuleBlockSets() {
        // The volatile is read once into a local. This way a reset between the check and the
        // return cannot hand back null.
        List<ModuleBlockSet> cache = merged;
        if (cache != null) {
            return cache;
        }

        // Second check under the class lock, so concurrent callers build the merge only once.
        synchronized (ModularCellsApi.class) {
            if (merged != null) {
                return merged;
            }

            // Direct sets come first, then deferred sets in registration order.
            List<ModuleBlockSet> out = new ArrayList<>(DIRECT_SETS);
            boolean everythingBound = true;

            // Iterating a synchronized list requires holding its lock.
            synchronized (DEFERRED_SETS) {
                for (DeferredModuleBlockSet pending : DEFERRED_SETS) {
                    if (pending.isBound()) {
                        out.add(pending.resolve());
                    } else {
                        everythingBound = false;
                    }
                }
            }

            // Caching a partial merge would hide deferred sets that bind later.
            if (everythingBound) {
                merged = List.copyOf(out);
            }
            // The caller gets an unmodifiable copy whether or not it was cached.
            return List.copyOf(out);
        }
    }

    // Checks every module block set against the registries and the tier registry, then closes
    // registration.
    public static void validateAll() {
        Set<EnergyCellTier> tiersWithBlockSets = new HashSet<>();
        // Deferred sets that are still unbound are skipped here, not reported.
        for (ModuleBlockSet set : allModuleBlockSets()) {
            EnergyCellTier tier = set.tier();

            // All three forms must be present.
            if (!BuiltInRegistries.BLOCK.containsKey(set.id())) {
                throw new IllegalStateException("Module block set " + set.id()
                        + " has no registered block; the registration path did not reach the block registry");
            }
            if (!BuiltInRegistries.ITEM.containsKey(set.id())) {
                throw new IllegalStateException("Module block set " + set.id()
                        + " has no registered item; it would be placed but never dropped");
            }
            if (!BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(set.id())) {
                throw new IllegalStateException("Module block set " + set.id()
                        + " has no registered block entity type; the block would have no logic at all");
            }

            // The set's tier must be the registry's, and there must be exactly one set per tier.
            if (ModularCellTiers.registryNameOf(tier) == null) {
                throw new IllegalStateException(
                        "Module block set for tier " + tier.id() + " was registered, but that tier is not in "
                                + "the energy cell tier registry; register it first (see ModularCellsApi)");
            }
            // A repeated tier fails here even if both sets are otherwise valid.
            if (!tiersWithBlockSets.add(tier)) {
                throw new IllegalStateException("Tier " + tier.id() + " has more than one module block set; "
                        + "which one is \"the\" block for that tier would then depend on registration order");
            }
            // Identity check, so an equal but separate tier instance is rejected.
            if (set.block().tier() != tier) {
                throw new IllegalStateException("Module block set for tier " + tier.id()
                        + " wraps a block that reports tier " + set.block().tier().id()
                        + "; the block and the set must reference the same tier instance");
            }
        }

        // Warn if any tier is missing a block set.
        for (EnergyCellTier tier : ModularCellTiers.all()) {
            // A tier without a block set only logs a warning; validation still passes.
            if (!tiersWithBlockSets.contains(tier)) {
                LOGGER.warn(
                        "Energy cell tier {} has no module block set; it will never appear in a structure",
                        tier.id());
            }
        }

        // Registration closes only at the end, so if any check above throws, registration stays
        // open.
        registrationClosed = true;
    }

    /** The conventional module block name for a tier. */
    public static String blockName(EnergyCellTier tier) {
        return blockName(tier.id());
    }

    /** Same naming convention, from a tier id. */
    public static String blockName(String tierId) {
        return tierId + "_energy_cell_module";
    }

    /**
     * The block entity factory needs the type it belongs to, so the type is passed to it through a
     * holder that is filled right after building.
     */
    private static BlockEntityType<EnergyCellModuleBlockEntity> createBlockEntityType(
            DeferredBlock<EnergyCellModuleBlock> block) {
        // The factory lambda reads the type from this holder only when it creates a block entity.
        // That happens after the holder is filled below.
        AtomicReference<BlockEntityType<EnergyCellModuleBlockEntity>> holder = new AtomicReference<>();
        BlockEntityType<EnergyCellModuleBlockEntity> type =
                BlockEntityType.Builder.of(
                        (pos, state) -> new EnergyCellModuleBlockEntity(holder.get(), pos, state),
                        block.get())
                        .build(null);
        holder.setPlain(type);

        // The block needs its block entity type to create block entities.
        block.get().setBlockEntity(EnergyCellModuleBlockEntity.class, type, null, null);
        return type;
    }

    /**
     * A tier waiting for the tier registry's RegisterEvent.
     */
    private record PendingTier(ResourceLocation id, EnergyCellTier tier) {}

    /**
     * Emptied each time the tier registry's RegisterEvent is handled.
     */
    private static final List<PendingTier> PENDING_TIERS =
            Collections.synchronizedList(new ArrayList<>());

    /**
     * Creates an addon energy cell tier and queues it for registration as {@code namespace:name}.
     */
    public static EnergyCellTier registerTier(
            String namespace, String name,
            long capacity, long transferRate, int componentSlots,
            long maxTransferRate, long maxInputRate) {

        // Only the name goes into the tier; the namespace is used only for the registry id.
        EnergyCellTier tier = new EnergyCellTier(name, capacity, transferRate, componentSlots,
                maxTransferRate, maxInputRate);
        // Throws after validateAll. The tier created above is then dropped.
        registerLateTier(ResourceLocation.fromNamespaceAndPath(namespace, name), tier);

        return tier;
    }


    /**
     * Queues a tier to be registered under the given id when the tier registry's RegisterEvent
     * fires.
     */
    public static void registerLateTier(ResourceLocation id, EnergyCellTier tier) {
        if (registrationClosed) {
            throw new IllegalStateException("A late energy cell tier (" + id
                    + ") was registered after the server started; it has to be created during the registry phase");
        }
        PENDING_TIERS.add(new PendingTier(id, tier));
    }

    /** Registers the queued tiers when the tier registry's {@link RegisterEvent} fires. */
    public static void registerLateTiers(RegisterEvent event) {
        // RegisterEvent fires once for each registry; every registry other than the tier registry
        // is ignored.
        if (!event.getRegistryKey().equals(ModularCellTiers.TIER_REGISTRY_KEY)) {
            return;
        }
        // For each id, the first queued tier wins. Later tiers with that id are logged and not
        // registered.
        Set<ResourceLocation> seen = new HashSet<>();
        synchronized (PENDING_TIERS) {
            for (PendingTier pending : PENDING_TIERS) {
                if (!seen.add(pending.id())) {
                    LOGGER.error(
                            "More than one tier claims the id {}; skipping the rest."
                                    + " Energy cell tiers must use distinct ids.",
                            pending.id());
                    continue;
                }
                // The supplier returns the same instance registerTier handed to the caller.
                event.register(ModularCellTiers.TIER_REGISTRY_KEY, pending.id(), pending::tier);
            }
            // Clearing the queue keeps a repeated event from registering the same tiers twice.
            PENDING_TIERS.clear();
        }
    }

    private static final Logger LOGGER =
            LoggerFactory.getLogger(ModularCellsApi.class);

}
