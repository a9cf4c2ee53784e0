// Stand-in for the config library's double value: a number bounded to [min, max].
package net.mezzdev.config.impl;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DoubleValue extends ConfigValue<Double> {
    private static final Logger LOGGER = LoggerFactory.getLogger("config");

    private final double defaultValue;
    private final double min;
    private final double max;

    DoubleValue(String category, String name, double defaultValue, double min, double max) {
        super(category, name, defaultValue);
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    @Override
    boolean isList() {
        return false;
    }

    @Override
    String describe() {
        return "Range: " + min + " ~ " + max + ", default: " + defaultValue;
    }

    @Override
    List<String> format(Double value) {
        return List.of(value.toString());
    }

    @Override
    @Nullable
    Double parse(List<String> raw) {
        String text = raw.isEmpty() ? "" : raw.get(0);
        try {
            double parsed = Double.parseDouble(text);
            if (inRange(parsed)) {
                return parsed;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        LOGGER.warn("Config {}: '{}' is not a number in [{}, {}]; keeping {}", key(), text, min, max, get());
        return null;
    }

    @Override
    boolean accepts(Double value) {
        if (value != null && inRange(value)) {
            return true;
        }
        LOGGER.warn("Config {}: {} is not a number in [{}, {}]; keeping {}", key(), value, min, max, get());
        return false;
    }

    private boolean inRange(double value) {
        return value >= min && value <= max;
    }
}
