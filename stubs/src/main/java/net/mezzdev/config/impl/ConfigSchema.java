// Stand-in for the config library's schema: one INI file holding the values of its categories.
package net.mezzdev.config.impl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.mezzdev.config.api.schema.IConfigSchema;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File format: {@code [category]} sections of {@code name = value} lines; {@code #} starts a comment
 * line. A list is written as {@code name = [}, then one entry per line, then a line holding
 * {@code ]}.
 */
public final class ConfigSchema implements IConfigSchema {
    private static final Logger LOGGER = LoggerFactory.getLogger("config");
    private static final List<ConfigSchema> ALL = new ArrayList<>();

    private final String modId;
    private final Path path;
    private final List<ConfigValue<?>> values;

    private ConfigSchema(String modId, Path path, List<ConfigValue<?>> values) {
        this.modId = modId;
        this.path = path;
        this.values = List.copyOf(values);
    }

    static ConfigSchema create(String modId, Path path, List<ConfigValue<?>> values) {
        ConfigSchema schema = new ConfigSchema(modId, path, values);
        for (ConfigValue<?> value : schema.values) {
            value.schema = schema;
        }
        schema.load(false);
        ALL.add(schema);
        return schema;
    }

    public static void reloadAll() {
        for (ConfigSchema schema : ALL) {
            schema.load(true);
        }
    }

    public static List<Path> files() {
        return ALL.stream().map(s -> s.path).toList();
    }

    /** Reads the file (writes it with the current values when absent); fires listeners when asked. */
    private void load(boolean notify) {
        if (!Files.exists(path)) {
            save();
            return;
        }
        Map<String, List<String>> raw;
        try {
            raw = read(Files.readAllLines(path));
        } catch (IOException e) {
            LOGGER.warn("Config {}: cannot read {}", modId, path, e);
            return;
        }
        for (ConfigValue<?> value : values) {
            List<String> text = raw.get(value.key());
            if (text != null && value.load(text) && notify) {
                value.fire();
            }
        }
    }

    /** Raw strings by "category.name". */
    private static Map<String, List<String>> read(List<String> lines) {
        Map<String, List<String>> raw = new HashMap<>();
        String category = "";
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                category = line.substring(1, line.length() - 1).trim();
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = category + "." + line.substring(0, eq).trim();
            String text = line.substring(eq + 1).trim();
            if (!text.equals("[")) {
                raw.put(key, List.of(text));
                continue;
            }
            List<String> entries = new ArrayList<>();
            for (i++; i < lines.size() && !lines.get(i).trim().equals("]"); i++) {
                String entry = lines.get(i).trim();
                if (!entry.isEmpty() && !entry.startsWith("#")) {
                    entries.add(entry);
                }
            }
            raw.put(key, entries);
        }
        return raw;
    }

    /** Writes every value; returns false (after a warning) when the file cannot be written. */
    boolean save() {
        Map<String, List<ConfigValue<?>>> byCategory = new LinkedHashMap<>();
        for (ConfigValue<?> value : values) {
            byCategory.computeIfAbsent(value.category, c -> new ArrayList<>()).add(value);
        }
        StringBuilder out = new StringBuilder()
                .append("# Config of ").append(modId).append(" (").append(path.getFileName()).append(")\n")
                .append("# [category] sections hold \"name = value\" lines; lines starting with # are comments.\n")
                .append("# A list is written as \"name = [\", one entry per line, then a line holding \"]\".\n");
        byCategory.forEach((category, list) -> {
            out.append("\n[").append(category).append("]\n");
            for (ConfigValue<?> value : list) {
                write(out, value);
            }
        });
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, out);
            return true;
        } catch (IOException e) {
            LOGGER.warn("Config {}: cannot write {}", modId, path, e);
            return false;
        }
    }

    private static <T> void write(StringBuilder out, ConfigValue<T> value) {
        out.append("# ").append(value.describe()).append('\n');
        List<String> text = value.format(value.get());
        if (!value.isList()) {
            out.append(value.name).append(" = ").append(text.get(0)).append('\n');
            return;
        }
        out.append(value.name).append(" = [\n");
        for (String entry : text) {
            out.append("    ").append(entry).append('\n');
        }
        out.append("]\n");
    }
}
