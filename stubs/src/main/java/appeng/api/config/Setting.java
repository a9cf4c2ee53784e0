// Stand-in for AE2's Setting: a named setting whose value is one constant of an enum.
package appeng.api.config;

import java.util.EnumSet;

public final class Setting<T extends Enum<T>> {
    private final String name;
    private final EnumSet<T> values;

    public Setting(String name, Class<T> enumClass) {
        this.name = name;
        this.values = EnumSet.allOf(enumClass);
    }

    public String getName() {
        return name;
    }

    /** The values a toggle cycles through, in declaration order. */
    public EnumSet<T> getValues() {
        return values;
    }
}
