package io.github.ralnovex.ae2modularcells.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * The fixed built-in component catalog: AE2 and MegaCells cell components mapped onto the
 * {@link StorageComponentTier} range, plus AppliedFlux and AE2 Omni-Cells series over the same range.
 */
public final class BuiltInComponents {

    private enum Channel {
        CAPACITY,
        TRANSFER,
        /** Raises both capacity and transfer. */
        BOTH
    }

    /**
     * One optional provider. {@code namespace} + {@code prefixes} name the items; {@code channel}
     * says which values the items feed.
     */
    private record Rule(
            String namespace,
            List<String> prefixes,
            Channel channel,
            double capacityMultiplier,
            double transferMultiplier
    ) {
    }

    /**
     * Optional catalogs from AppliedFlux and AE2 Omni-Cells, each a series spanning the full
     * built-in tier range, with a per-family multiplier.
     */
    private static final List<Rule> RULES = List.of(
            // AppliedFlux: transfer-only components.
            new Rule("appflux", List.of("core_"), Channel.TRANSFER, 1.0, 1.0),

            // AE2 Omni-Cells: the plain component series, weighted below neutral.
            new Rule("ae2omnicells", List.of("omni_cell_component_"), Channel.BOTH,
                    0.75, 0.75),

            // The "complex" Omni-Cells component series.
            new Rule("ae2omnicells", List.of("complex_omni_cell_component_"), Channel.BOTH,
                    1.5, 1.5),

            // The "quantum" Omni-Cells component series.
            new Rule("ae2omnicells", List.of("quantum_omni_cell_component_"), Channel.BOTH,
                    3.0, 3.0)
    );

    private BuiltInComponents() {
    }

    /** A namespace whose capacity components line up 1:1 with our built-in tiers by their {@code k}/{@code m} suffix. */
    private record InterfaceSource(String namespace, String tierSuffix) {

    }

    /**
     * AE2 components (the {@code k} tiers) and MegaCells components (the {@code m} tiers); both feed
     * the capacity channel only. Matched on the tier id's suffix.
     */
    private static final List<InterfaceSource> INTERFACE_SOURCES = List.of(
            new InterfaceSource("ae2", "k"),
            new InterfaceSource("megacells", "m")
    );

    private static final String INTERFACE_PREFIX = "cell_component_";

    /** The full built-in catalog, in deterministic order. */
    public static List<ComponentSpec> catalog() {
        List<ComponentSpec> all = new ArrayList<>();

        // Interface sources come first and rules second, so the catalog order is fixed: AE2 k
        // tiers, MegaCells m tiers, then each rule's series in tier declaration order.
        for (InterfaceSource source : INTERFACE_SOURCES) {
            for (StorageComponentTier tier : StorageComponentTier.values()) {
                // Only the suffix is checked. The ids "1k" through "256k" go to ae2 and "1m"
                // through "256m" go to megacells, so each source gets five items, such as
                // cell_component_4k.
                if (tier.id().endsWith(source.tierSuffix())) {
                    // Interface components add capacity only. Transfer is 0, and ComponentSpec.of
                    // leaves both multipliers neutral.
                    all.add(ComponentSpec.of(ResourceLocation.fromNamespaceAndPath(
                            source.namespace(), INTERFACE_PREFIX + tier.id()), tier.capacity(), 0));
                }
            }
        }

        // Every rule and prefix is crossed with all ten tiers. Four single-prefix rules give 40
        // entries, and with the interface sources the catalog holds 50.
        for (Rule rule : RULES) {
            for (String prefix : rule.prefixes()) {
                for (StorageComponentTier tier : StorageComponentTier.values()) {
                    // TRANSFER zeroes capacity, CAPACITY zeroes transfer, and BOTH keeps the tier
                    // capacity in both. For example, quantum 64k gets 65536 for each, later
                    // weighted by 3.0.
                    long capacity = rule.channel() == Channel.TRANSFER ? 0 : tier.capacity();
                    long transfer = rule.channel() == Channel.CAPACITY ? 0 : tier.capacity();
                    all.add(new ComponentSpec(
                            ResourceLocation.fromNamespaceAndPath(rule.namespace(), prefix + tier.id()),
                            capacity, transfer,
                            rule.capacityMultiplier(), rule.transferMultiplier()));
                }
            }
        }

        // An unmodifiable copy is returned, so callers cannot change the catalog.
        return List.copyOf(all);
    }
}
