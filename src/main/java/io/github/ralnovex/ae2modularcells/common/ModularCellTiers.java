package io.github.ralnovex.ae2modularcells.common;

import io.github.ralnovex.ae2modularcells.AE2ModularCells;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The energy cell tier catalog, backed by a NeoForge {@link Registry}.
 *
 * <p>The built-in basic/dense/superdense tiers are always registered; other mods may register more.
 */
public final class ModularCellTiers {
    public static final ResourceKey<Registry<EnergyCellTier>> TIER_REGISTRY_KEY =
            ResourceKey.createRegistryKey(AE2ModularCells.makeId("energy_cell_tier"));

    public static final DeferredRegister<EnergyCellTier> TIERS =
            DeferredRegister.create(TIER_REGISTRY_KEY, AE2ModularCells.MOD_ID);

    /** The catalog; not synced to clients. */
    public static final Registry<EnergyCellTier> REGISTRY = TIERS.makeRegistry(builder -> builder.sync(false));

    /*
     * Built-in tier ids. Ids identify tiers in saves, so they must stay stable.
     */
    public static final String BASIC_ID = "basic";
    public static final String DENSE_ID = "dense";
    public static final String SUPERDENSE_ID = "superdense";

    /**
     * The built-in instances, recognised by identity in {@link #builtInIndex}.
     */
    private static final EnergyCellTier BASIC_INSTANCE = new EnergyCellTier(
            BASIC_ID, 200_000L, 1_000L, 1, 1_000L * 2 * 8, 1_000L * 8);
    /**
     * Each built-in tier multiplies capacity and base transfer by 8. The caps are base transfer
     * ×16 for output and ×8 for input; for dense that gives 128000 and 64000.
     */
    private static final EnergyCellTier DENSE_INSTANCE = new EnergyCellTier(
            DENSE_ID, 1_600_000L, 8_000L, 2, 8_000L * 2 * 8, 8_000L * 8);
    private static final EnergyCellTier SUPERDENSE_INSTANCE = new EnergyCellTier(
            SUPERDENSE_ID, 12_800_000L, 64_000L, 3, 64_000L * 2 * 8, 64_000L * 8);

    /**
     * Built-in tiers occupy indices 0..2. Use {@link #all()} for layout order.
     */
    public static final DeferredHolder<EnergyCellTier, EnergyCellTier> BASIC = TIERS.register(BASIC_ID, () -> BASIC_INSTANCE);
    public static final DeferredHolder<EnergyCellTier, EnergyCellTier> DENSE = TIERS.register(DENSE_ID, () -> DENSE_INSTANCE);
    public static final DeferredHolder<EnergyCellTier, EnergyCellTier> SUPERDENSE = TIERS.register(SUPERDENSE_ID, () -> SUPERDENSE_INSTANCE);

    /** Built-ins always occupy indices 0..2; other registered tiers extend the index space above. */
    private static final int BUILT_IN_COUNT = 3;

    private static final Logger LOGGER = LoggerFactory.getLogger(ModularCellTiers.class);

    /**
     * Checks that every tier's {@code id()} matches the path it is registered under and that ids
     * are unique; logs an error for tiers whose index does not fit in the 32-bit tier mask.
     */
    public static void validateRegistry() {
        Set<String> seenIds = new HashSet<>();

        for (EnergyCellTier tier : all()) {
            ResourceLocation key = REGISTRY.getKey(tier);

            // A null key means the tier is not registered. Only the path is compared, so the
            // namespace may differ from the mod's own.
            if (key == null || !key.getPath().equals(tier.id())) {
                throw new IllegalStateException("Energy cell tier registered as " + key
                        + " but reports id " + tier.id() + "; the two must match");
            }
            // Ids are paths without namespace. Two mods registering "basic" under different
            // namespaces therefore collide here.
            if (!seenIds.add(tier.id())) {
                throw new IllegalStateException("Energy cell tier id " + tier.id()
                        + " is used by more than one tier; ids identify tiers in saves, so they must be unique");
            }

            // Tiers beyond the mask are only reported, not rejected.
            int index = indexOf(tier);
            // Tiers at bit 32 or above pass validation, but bitOf throws for them.
            if (index < 0 || index >= Integer.SIZE) {
                LOGGER.error("Energy cell tier {} resolved to bit {}, beyond the {}-bit tier mask; it will not be part of structure masks",
                        key, index, Integer.SIZE);
            }
        }
    }

    /**
     * Registered tiers other than the built-ins, sorted by id.
     */
    private static List<EnergyCellTier> externalTiersSortedById() {
        // EnergyCellTier does not override equals, so contains() matches built-ins by identity.
        Collection<EnergyCellTier> builtIn = builtIn().values();
        // This is rebuilt and re-sorted on every call, and indexOf calls it for each non-built-in
        // tier.
        return REGISTRY.stream()
                .filter(tier -> !builtIn.contains(tier))
                .sorted(Comparator.comparing(EnergyCellTier::id))
                .toList();
    }

    private ModularCellTiers() {

    }

    public static void register(IEventBus modBus) {
        TIERS.register(modBus);
    }

    /**
     * All registered tiers, in layout order. Other tiers are appended after the built-ins by id so
     * indexing is deterministic and built-in positions are preserved.
     */
    public static List<EnergyCellTier> all() {
        // indexOf runs once per tier and each call re-sorts the external tiers, so the cost grows
        // quadratically with the tier count.
        return REGISTRY.stream()
                .sorted(Comparator.comparingInt(ModularCellTiers::indexOf))
                .toList();
    }

    /**
     * The built-in tiers keyed by their fixed id, without going through the registry.
     */
    public static Map<String, EnergyCellTier> builtIn() {
        // A fresh map is built on each call, so callers may change it freely. Insertion order is
        // basic, dense, superdense.
        Map<String, EnergyCellTier> map = new LinkedHashMap<>();
        map.put(BASIC_ID, BASIC_INSTANCE);
        map.put(DENSE_ID, DENSE_INSTANCE);
        map.put(SUPERDENSE_ID, SUPERDENSE_INSTANCE);
        return map;
    }

    // === Per-tier identity ===

    /**
     * The tier's stable id. Independent of how the tier is registered, so it stays valid for
     * unregistered instances.
     */
    public static String idOf(EnergyCellTier tier) {
        return tier.id();
    }

    /**
     * The registry name, or {@code null} for an unregistered tier. Distinct from {@link #idOf} on
     * purpose: that one is available unconditionally, while this resolves only once registered.
     */
    @Nullable
    public static ResourceLocation registryNameOf(EnergyCellTier tier) {
        return REGISTRY.getKey(tier);
    }

    /**
     * Built-ins get 0 to 2 even when unregistered. Other tiers get 3 plus their position by id, so
     * "alpha" and "zeta" become 3 and 4. An unregistered non-built-in tier gets -1.
     */
    public static int indexOf(EnergyCellTier tier) {
        int builtIn = builtInIndex(tier);
        if (builtIn >= 0) {
            return builtIn;
        }

        int offset = externalTiersSortedById().indexOf(tier);
        return offset < 0 ? -1 : BUILT_IN_COUNT + offset;
    }

    /**
     * The registered tier at a layout index, or {@code null} when there is none.
     */
    @Nullable
    public static EnergyCellTier byIndex(int index) {
        if (index < 0) {
            return null;
        }
        // This is a linear scan over the registry. An index past the last tier returns null.
        for (EnergyCellTier tier : REGISTRY) {
            if (indexOf(tier) == index) {
                return tier;
            }
        }
        return null;
    }

    private static int builtInIndex(EnergyCellTier tier) {
        // Identity, not equality, decides this. A separately built tier with the same values as
        // basic is treated as external.
        if (tier == BASIC_INSTANCE) {
            return 0;
        }
        if (tier == DENSE_INSTANCE) {
            return 1;
        }
        if (tier == SUPERDENSE_INSTANCE) {
            return 2;
        }
        return -1;
    }

    /**
     * The single-bit mask for {@code tier} in the tier mask. Throws when the tier's index is
     * negative or does not fit in {@code Integer.SIZE} bits.
     */
    public static int bitOf(EnergyCellTier tier) {
        int index = indexOf(tier);

        // Java masks int shift counts to five bits, so 1 << 32 would equal 1 and collide with bit
        // 0. This check keeps every bit distinct.
        if (index < 0 || index >= Integer.SIZE) {
            throw new IllegalStateException("Energy cell tier "
                    + registryNameOf(tier)
                    + " resolved to bit "
                    + index + ", but the tier mask can only hold "
                    + Integer.SIZE + " tiers");
        }

        // Index 2 gives 4, and index 31 gives Integer.MIN_VALUE, the sign bit.
        return 1 << index;
    }

    // === Lookup ===

    @Nullable
    public static EnergyCellTier byId(@Nullable String id) {
        // Null and empty ids return null without scanning the tiers.
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (EnergyCellTier tier : all()) {
            if (idOf(tier).equals(id)) {
                return tier;
            }
        }
        return null;
    }
}
