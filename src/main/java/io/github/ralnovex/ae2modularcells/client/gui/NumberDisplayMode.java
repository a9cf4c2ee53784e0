package io.github.ralnovex.ae2modularcells.client.gui;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import net.minecraft.network.chat.Component;

/**
 * How large numbers are rendered on screen. The selected mode is a single process-wide value
 * that is not persisted.
 */
public enum NumberDisplayMode {
    LETTERS("letters"),
    SCIENTIFIC("scientific"),
    ENGINEERING("engineering");

    /**
     * Index i stands for a factor of 1000^i. A long's range, about 9.22E18, ends at "E" (index 6),
     * so the longer suffixes are only there as headroom.
     */
    private static final String[] LETTER_SUFFIXES = { "", "k", "M", "G", "T", "P", "E", "Z", "Y", "R" };
    private static final BigDecimal THOUSAND = BigDecimal.valueOf(1000L);
    private static final long PLAIN_BELOW = 1000L;

    private final String id;
    private static NumberDisplayMode current = LETTERS;

    NumberDisplayMode(String id) {
        this.id = id;
    }

    public static NumberDisplayMode current() {
        return current;
    }

    /**
     * Modes cycle in declaration order and wrap around, so reordering the constants changes the
     * button's cycle.
     */
    public static NumberDisplayMode cycle() {
        current = current.next();
        return current;
    }

    public Component displayName() {
        return Component.translatable("gui.ae2modularcells.display_mode." + this.id);
    }

    /** A fixed sample value rendered in this mode. */
    public String example() {
        // Gives "12.3M" in LETTERS, "1.23E7" in SCIENTIFIC and "12.3E6" in ENGINEERING.
        return format(12_345_678L);
    }

    public String id() {
        return this.id;
    }

    public NumberDisplayMode next() {
        var vals = values();
        return vals[(ordinal() + 1) % vals.length];
    }

    /** Values below 1000 in magnitude are shown as plain integers in every mode. */
    public String format(long value) {
        long abs = Math.abs(value);
        if (abs < PLAIN_BELOW) {
            return Long.toString(value);
        }
        return this == LETTERS
                ? letterFormat(value)
                // Exponent step: 1 for SCIENTIFIC, 3 for ENGINEERING.
                : exponentFormat(value, this == SCIENTIFIC ? 1 : 3);
    }

    /** 761,357,061 -> 761M, 42,600,000 -> 42.6M. Suffixes stop at R. */
    private static String letterFormat(long value) {
        // The double loses digits above 2^53, which does not matter at three significant digits.
        double scaled = value;
        int idx = 0;
        while (Math.abs(scaled) >= PLAIN_BELOW && idx < LETTER_SUFFIXES.length - 1) {
            scaled /= PLAIN_BELOW;
            idx++;
        }
        var mantissa = roundTo3Significant(scaled);
        // 999.5 rounds up to 1000 under half-up; carry into the next suffix so "1000k" becomes "1M".
        if (mantissa.abs().compareTo(THOUSAND) >= 0 && idx < LETTER_SUFFIXES.length - 1) {
            mantissa = roundTo3Significant(mantissa.doubleValue() / PLAIN_BELOW);
            idx++;
        }
        // plain() keeps the carried 1.00E+3 case from printing in exponent form and drops trailing
        // zeros: 12.0 gives "12", 42.6 stays "42.6".
        return plain(mantissa) + LETTER_SUFFIXES[idx];
    }

    private static String exponentFormat(long value, int exponentStep) {
        // The exponent is floored to a multiple of the step. For 12,345,678 with step 3, log10 is
        // about 7.09, so the exponent is 6. The sign stays in the mantissa.
        int exponent = (int) (Math.floor(Math.log10(Math.abs((double) value)) / exponentStep) * exponentStep);
        // If rounding pushes the mantissa up to the next step, carry into the exponent.
        var mantissa = roundTo3Significant(value / Math.pow(10D, exponent));
        // base is 10 for SCIENTIFIC and 1000 for ENGINEERING. For example, 9,995 in SCIENTIFIC
        // gives 9.995, which rounds to 10.0, then carries to "1E4".
        long base = (long) Math.pow(10D, exponentStep);
        if (mantissa.abs().compareTo(BigDecimal.valueOf(base)) >= 0) {
            mantissa = roundTo3Significant(mantissa.doubleValue() / base);
            exponent += exponentStep;
        }
        return plain(mantissa) + "E" + exponent;
    }

    /** Three significant digits, half-up. */
    private static BigDecimal roundTo3Significant(double value) {
        // Rounding goes through Double.toString so half-up applies to the printed decimal digits.
        // The exact binary value can sit just below a .5 boundary.
        return new BigDecimal(Double.toString(value), new MathContext(3, RoundingMode.HALF_UP));
    }

    private static String plain(BigDecimal mantissa) {
        return mantissa.stripTrailingZeros().toPlainString();
    }
}
