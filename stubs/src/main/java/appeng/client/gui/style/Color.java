// Stand-in for AE2's Color: an ARGB colour from a style palette.
package appeng.client.gui.style;

public record Color(int argb) {
    /** Parses {@code #RRGGBB} (opaque) or {@code #AARRGGBB}. */
    public static Color parse(String text) {
        String hex = text.startsWith("#") ? text.substring(1) : text;
        long value = Long.parseLong(hex, 16);
        if (hex.length() == 6) {
            value |= 0xFF000000L;
        } else if (hex.length() != 8) {
            throw new IllegalArgumentException("Colour must be #RRGGBB or #AARRGGBB: " + text);
        }
        return new Color((int) value);
    }

    public int toARGB() {
        return argb;
    }
}
