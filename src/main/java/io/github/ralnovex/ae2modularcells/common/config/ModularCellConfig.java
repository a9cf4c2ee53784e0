/*
 * Holds the server-side cell config: a cells.ini schema with three bounded coefficients and an
 * ordered component list whose default is the built-in catalog. It also keeps an immutable map
 * from item id to gain, derived from that list. A listener rebuilds the map whenever the list
 * changes. onServerStarted rebuilds it once more, after it turns on registry checks in the
 * serializer and appends any missing built-in entries. Readers get the current map through
 * configuredGains without locking, because each rebuild swaps in a whole new map.
 */
package io.github.ralnovex.ae2modularcells.common.config;

import io.github.ralnovex.ae2modularcells.AE2ModularCells;
import io.github.ralnovex.ae2modularcells.api.ModularCellsApi;
import io.github.ralnovex.ae2modularcells.common.BuiltInComponents;
import io.github.ralnovex.ae2modularcells.common.ComponentGain;
import io.github.ralnovex.ae2modularcells.common.ComponentSpec;
import io.github.ralnovex.ae2modularcells.common.ModularCellConstants;
import io.github.ralnovex.ae2modularcells.common.ModularCellTiers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.mezzdev.config.api.Configs;
import net.mezzdev.config.api.IConfigRegistration;
import net.mezzdev.config.api.schema.IConfigSchema;
import net.mezzdev.config.api.schema.builder.IConfigCategoryBuilder;
import net.mezzdev.config.api.schema.builder.IConfigSchemaBuilder;
import net.mezzdev.config.api.value.IConfigValue;
import net.mezzdev.config.api.value.serializer.ConfigListOrdering;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模块化元件的服务器端配置：init() 注册 schema，各参数访问器返回当前值，
 * configuredGains() 返回组件表派生的快照 map。
 *
 * <p>组件表经 {@code addListener} 在变更时自刷新快照。
 */
public final class ModularCellConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(AE2ModularCells.MOD_ID);

    public static final IConfigSchema SCHEMA;

    private static final IConfigValue<Double> CAPACITY_COUNT_BONUS;
    private static final IConfigValue<Double> TRANSFER_COUNT_BONUS;
    private static final IConfigValue<Double> INPUT_RATIO;
    private static final IConfigValue<List<ComponentSpec>> COMPONENT_GAINS;

    // volatile 引用整体替换：读方看到的总是完整的快照
    private static volatile Map<ResourceLocation, ComponentGain> configuredGains = Map.of();

    static {
        // All of this runs once, at class initialization, so the schema and value handles exist
        // before any accessor can be called.
        IConfigRegistration registration = Configs.forMod(AE2ModularCells.MOD_ID);
        IConfigSchemaBuilder builder = registration.createServerSchemaBuilder("cells.ini", "ae2modularcells.config.cells");

        IConfigCategoryBuilder coefficients = builder.addCategory("coefficients");
        // The builder gets bounds of 0 to 100 for both count bonuses and 0 to 1 for inputRatio,
        // with defaults from ModularCellConstants.
        CAPACITY_COUNT_BONUS = coefficients.addDouble("capacityCountBonus", ModularCellConstants.CAPACITY_COUNT_BONUS, 0.0d, 100.0d).build();
        TRANSFER_COUNT_BONUS = coefficients.addDouble("transferCountBonus", ModularCellConstants.TRANSFER_COUNT_BONUS, 0.0d, 100.0d).build();
        INPUT_RATIO = coefficients.addDouble("inputRatio", ModularCellConstants.INPUT_RATIO, 0.0d, 1.0d).build();

        IConfigCategoryBuilder components = builder.addCategory("components");
        // The list defaults to the built-in catalog, and each entry is parsed and checked through
        // the serializer; ORDERED keeps the entries in the order given.
        COMPONENT_GAINS = components.addList(
            "componentGains",
            BuiltInComponents.catalog(),
            ComponentSpecSerializer.INSTANCE,
            ConfigListOrdering.ORDERED
        ).build();

        SCHEMA = builder.build();

        // The listener is added after the build, so each later change to the list rebuilds the
        // snapshot; until the first refresh the snapshot is the empty Map.of().
        COMPONENT_GAINS.addListener(change -> refresh());
    }

    private ModularCellConfig() {
    }

    /**
     * Calling this static method initializes the class, which runs the static block above and
     * registers the schema.
     */
    public static void init() {
    }

    public static double componentDiscount() {
        // Fixed constant that is not part of the schema, so cells.ini cannot change it.
        return ModularCellConstants.COMPONENT_DISCOUNT;
    }

    public static double capacityCountBonus() {
        // Reads the current config value on each call rather than caching it.
        return CAPACITY_COUNT_BONUS.get();
    }

    public static double transferDiscount() {
        // Like componentDiscount, a constant rather than a config value.
        return ModularCellConstants.TRANSFER_DISCOUNT;
    }

    public static double transferCountBonus() {
        return TRANSFER_COUNT_BONUS.get();
    }

    public static double inputRatio() {
        return INPUT_RATIO.get();
    }

    public static Map<ResourceLocation, ComponentGain> configuredGains() {
        // 返回不可变快照
        return configuredGains;
    }

    public static void onServerStarted() {
        // Set first, so any entry parsed or validated from here on is checked against the item
        // registry.
        ComponentSpecSerializer.markRegistryReady();
        ModularCellTiers.validateRegistry();
        ModularCellsApi.validateAll();
        ensureCatalogPresent();
        // Runs even when ensureCatalogPresent returned without writing, so the snapshot is rebuilt
        // at every server start.
        refresh();
    }

    /** 把配置里缺少的内置组件（{@link BuiltInComponents}）按 id 补入：只追加，不改动已有条目。
     *  写回失败不阻塞启动，只记录警告。 */
    private static void ensureCatalogPresent() {
        try {
            List<ComponentSpec> current = COMPONENT_GAINS.get();
            // Ids already configured; a user entry that uses a built-in id keeps the user's
            // values, because built-ins are added only for ids missing here.
            Set<ResourceLocation> present = new HashSet<>();
            for (ComponentSpec spec : current) {
                if (spec != null) {
                    present.add(spec.id());
                }
            }
            List<ComponentSpec> merged = new ArrayList<>(current.size());
            // 去掉空条目
            for (ComponentSpec spec : current) {
                if (spec != null) {
                    merged.add(spec);
                }
            }
            // Stored [A, null, B] with catalog [A, C] gives merged [A, B] and before = 2, then C
            // is appended for a size of 3.
            int before = merged.size();
            for (ComponentSpec entry : BuiltInComponents.catalog()) {
                if (!present.contains(entry.id())) {
                    merged.add(entry);
                }
            }
            // Nothing missing means no write, so any null entries stay in the stored list; they
            // are dropped only when a write happens.
            if (merged.size() == before) {
                return;
            }
            // A false result from set only logs a warning, and the method returns normally either
            // way.
            boolean applied = COMPONENT_GAINS.set(new ArrayList<>(merged));
            if (applied) {
                LOGGER.info("组件配置：补入 {} 条内置组件（原有 {} 条）", merged.size() - before, before);
            } else {
                LOGGER.warn("组件配置：内置清单写回失败（配置文件可能只读），本次仍按内存表生效；"
                    + "重启后请手动补上 {} 条，否则这些组件将识别不出来", merged.size() - before);
            }
        } catch (RuntimeException e) {
            // Any runtime failure leaves the config as it was and lets startup continue.
            LOGGER.warn("内置组件清单补入失败，配置维持原样", e);
        }
    }

    private static void refresh() {
        // The new map is built locally, so readers never see a partly read list.
        Map<ResourceLocation, ComponentGain> parsed = new HashMap<>();
        try {
            for (ComponentSpec spec : COMPONENT_GAINS.get()) {
                if (spec == null) {
                    continue;
                }
                // A later entry with the same id overwrites an earlier one, so the last duplicate
                // wins.
                parsed.put(spec.id(), spec.gain());
            }
        } catch (RuntimeException e) {
            // 组件表读不出来时退回纯内置清单
            LOGGER.warn("组件表读取失败，本次用内置清单兜底", e);
            // Drops whatever was read before the failure, so the fallback is the catalog alone and
            // not a mix.
            parsed.clear();
            for (ComponentSpec spec : BuiltInComponents.catalog()) {
                parsed.put(spec.id(), spec.gain());
            }
        }
        // 原子替换：读线程不会经过任何中间态
        configuredGains = Map.copyOf(parsed);
        // The logged count is the total number of ids in the new snapshot, built-ins included.
        LOGGER.info("组件配置：{} 条额外条目已生效", configuredGains.size());
    }
}
