/*
 * Converts one component-table entry between its config text form and a ComponentSpec, and judges
 * whether a parsed spec may stay. deserialize splits the id from the values at the first '=',
 * requires a namespaced id, then fills capacity, transfer and the two multipliers segment by
 * segment. Bad numbers do not fail the entry: each one adds a localized diagnostic and takes its
 * default. A static flag, set once the item registry is ready, switches on the item-existence
 * check that both deserialize and isValid apply; before that, any well-formed id passes.
 */
package io.github.ralnovex.ae2modularcells.common.config;

import io.github.ralnovex.ae2modularcells.common.ComponentSpec;

import java.util.ArrayList;
import java.util.List;

import net.mezzdev.config.api.value.serializer.IConfigValueSerializer;
import net.mezzdev.config.api.value.serializer.IDeserializeResult;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * 组件条目的 INI 序列化，格式为
 * {@code "物品ID=capacity:transfer:capacityMultiplier:transferMultiplier"}，数值段用冒号分隔，
 * 缺省的段取默认值（数值 0，倍率 1）。
 */
final class ComponentSpecSerializer implements IConfigValueSerializer<ComponentSpec> {

    /**
     * Shared instance; the constructor is private, so this is the only one and it is what the
     * config list is given.
     */
    static final ComponentSpecSerializer INSTANCE = new ComponentSpecSerializer();

    /**
     * Prefix for every translation key used here: the error, warning and syntax texts are this key
     * plus a suffix.
     */
    private static final String KEY = "ae2modularcells.config.cells.components.componentGains";
    /**
     * Default for an absent or rejected multiplier segment, since multiplying by 1.0 leaves the
     * base value unchanged.
     */
    private static final double NEUTRAL_MULTIPLIER = 1.0;

    // 1e15 以内 double 可无损表示，格式化时整数走整数分支避免出现 "512.0"
    private static final double INTEGER_FORMAT_LIMIT = 1e15;

    // volatile：标志可能由其它线程写入与读取
    private static volatile boolean registryReady;

    /** 物品注册表就绪后调用；就绪前解析的条目不校验物品是否存在。 */
    static void markRegistryReady() {
        // Nothing in this class ever clears the flag, so entries parsed afterwards, and isValid,
        // check the id against the item registry.
        registryReady = true;
    }

    private ComponentSpecSerializer() {
    }

    @Override
    public String serialize(ComponentSpec value) {
        // A null entry serializes to an empty string, and deserialize reports an empty string as
        // an empty-entry failure.
        if (value == null) {
            return "";
        }
        // Numbers are written as plain longs and multipliers through formatMultiplier, so (mod:x,
        // 512, 64, 2.0, 1.5) becomes mod:x=512:64:2:1.5.
        return value.id() + "=" + value.capacity() + ":" + value.transfer() + ":"
            + formatMultiplier(value.capacityMultiplier()) + ":" + formatMultiplier(value.transferMultiplier());
    }

    @Override
    public IDeserializeResult<ComponentSpec> deserialize(String serialized) {
        if (serialized == null || serialized.isBlank()) {
            return IDeserializeResult.failure(localize(KEY + ".error.empty"));
        }
        String text = serialized.trim();
        int equals = text.indexOf('=');
        // Without '=' the whole text is the id and the value list is empty, so every segment takes
        // its default; only the first '=' splits, so a later '=' ends up inside the values.
        String rawId = equals < 0 ? text : text.substring(0, equals).trim();
        String values = equals < 0 ? "" : text.substring(equals + 1).trim();

        if (rawId.isEmpty()) {
            return IDeserializeResult.failure(localize(KEY + ".error.empty"));
        }
        // 不带命名空间的物品 ID 会被当成 minecraft: 命名空间，直接拒收并给出原因
        if (rawId.indexOf(':') < 0) {
            return IDeserializeResult.failure(localize(KEY + ".error.badId"));
        }
        // tryParse returns null instead of throwing for text that is not a valid resource
        // location, such as one with uppercase letters.
        ResourceLocation id = ResourceLocation.tryParse(rawId);
        if (id == null) {
            return IDeserializeResult.failure(localize(KEY + ".error.badId"));
        }

        List<String> diagnostics = new ArrayList<>();
        // The -1 limit keeps trailing empty segments, so '512::' yields three parts; an empty
        // value string still yields one empty part, which means all defaults.
        String[] parts = values.split(":", -1);
        // 最多四段：capacity、transfer 与两个倍率；多出的段只提示，不影响前四段
        if (parts.length > 4) {
            diagnostics.add(localize(KEY + ".error.tooManyValues"));
        }
        // Segments are read by position: '512:64:1.5' gives capacity 512, transfer 64 and capacity
        // multiplier 1.5, and the missing fourth segment makes the transfer multiplier 1.0.
        long capacity = parseLong(parts, 0, diagnostics);
        long transfer = parseLong(parts, 1, diagnostics);
        double capacityMultiplier = parseMultiplier(parts, 2, diagnostics);
        double transferMultiplier = parseMultiplier(parts, 3, diagnostics);
        ComponentSpec spec = new ComponentSpec(id, capacity, transfer, capacityMultiplier, transferMultiplier);

        // An unknown item still yields the spec, as a partial success that carries any earlier
        // number diagnostics plus the warning; isValid then rejects the same spec.
        if (registryReady && !BuiltInRegistries.ITEM.containsKey(id)) {
            diagnostics.add(localize(KEY + ".warn.unknownItem", id.toString()));
            return IDeserializeResult.partialSuccess(spec, diagnostics);
        }
        // A clean parse succeeds outright; any rejected or surplus segment turns it into a partial
        // success whose bad fields hold their defaults.
        return diagnostics.isEmpty()
            ? IDeserializeResult.success(spec)
            : IDeserializeResult.partialSuccess(spec, diagnostics);
    }

    @Override
    public boolean isValid(ComponentSpec value) {
        if (value == null) {
            // 空条目不视为无效
            return true;
        }
        // Same registry check as deserialize, so a spec that passed before the registry was ready
        // is rejected here afterwards if its item is unknown.
        if (registryReady && !BuiltInRegistries.ITEM.containsKey(value.id())) {
            return false;
        }
        // Both numbers must be non-negative and both multipliers finite and non-negative; zero
        // passes every check.
        return value.capacity() >= 0
            && value.transfer() >= 0
            && isUsableMultiplier(value.capacityMultiplier())
            && isUsableMultiplier(value.transferMultiplier());
    }

    @Override
    public String getValidValuesDescription() {
        return localize(KEY + ".syntax");
    }

    private static boolean isUsableMultiplier(double value) {
        // NaN fails both tests, and infinities fail isFinite.
        return Double.isFinite(value) && value >= 0.0;
    }

    /** 倍率的 serialize：整数倍率不带小数点；非整数保留 Java 默认小数表示 */
    static String formatMultiplier(double value) {
        // Whole values below 1e15 in magnitude print without a fraction, so 3.0 gives 3 and 1.5
        // gives 1.5; NaN and infinity fail one of the two tests and go to Double.toString.
        if (value == Math.floor(value) && Math.abs(value) < INTEGER_FORMAT_LIMIT) {
            return Long.toString((long) value);
        }
        return Double.toString(value);
    }

    private static long parseLong(String[] parts, int index, List<String> diagnostics) {
        // 空段即默认 0：手写「物品=512」与「物品=512:0」是合法的两种写法，不记入诊断
        if (index >= parts.length || parts[index].isBlank()) {
            return 0L;
        }
        String text = parts[index].trim();
        try {
            long parsed = Long.parseLong(text);
            // A negative number is reported and replaced by 0 instead of being kept.
            if (parsed < 0L) {
                diagnostics.add(localize(KEY + ".error.negativeValue", text));
                return 0L;
            }
            return parsed;
        } catch (NumberFormatException e) {
            // Catches non-numeric text as well as numbers outside the long range, for example
            // 9999999999999999999.
            diagnostics.add(localize(KEY + ".error.badValue", text));
            return 0L;
        }
    }

    // 倍率默认 1.0（空段 = 不增不减），与数值默认的 0 不同：手写「物品=512」等价于「倍率不变」
    private static double parseMultiplier(String[] parts, int index, List<String> diagnostics) {
        if (index >= parts.length || parts[index].isBlank()) {
            return NEUTRAL_MULTIPLIER;
        }
        String text = parts[index].trim();
        try {
            double parsed = Double.parseDouble(text);
            // Double.parseDouble accepts 'NaN' and 'Infinity', so they are caught here and
            // replaced by 1.0.
            if (!Double.isFinite(parsed)) {
                diagnostics.add(localize(KEY + ".error.badMultiplier", text));
                return NEUTRAL_MULTIPLIER;
            }
            if (parsed < 0.0) {
                diagnostics.add(localize(KEY + ".error.negativeValue", text));
                return NEUTRAL_MULTIPLIER;
            }
            return parsed;
        } catch (NumberFormatException e) {
            // Non-numeric text falls back to 1.0 here, unlike the 0 used for the capacity and
            // transfer segments.
            diagnostics.add(localize(KEY + ".error.badMultiplier", text));
            return NEUTRAL_MULTIPLIER;
        }
    }

    private static String localize(String key, Object... args) {
        // Turns the translatable component straight into a plain string for the diagnostics list.
        return Component.translatable(key, args).getString();
    }
}
