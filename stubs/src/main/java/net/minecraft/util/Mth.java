// Stand-in for Minecraft's Mth: math helpers.
package net.minecraft.util;

/**
 * Holds only the two clamp overloads of Minecraft's Mth.
 */
public final class Mth {
    private Mth() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }
}
