package app.viewholder;

/**
 * Background colours for grid tiles while their images load, picked by adapter position; a
 * position of -1 (no position) is allowed.
 */
public class ColorPalette {
    private static final int[] COLORS = {0xFF37474F, 0xFF455A64, 0xFF4E342E, 0xFF3E2723, 0xFF263238, 0xFF424242};
    private static final int[] ALTERNATE_COLORS = {0xFFB0BEC5, 0xFFBCAAA4, 0xFFCFD8DC, 0xFFD7CCC8, 0xFFE0E0E0, 0xFFC5CAE9};
    private static final ColorPalette INSTANCE = new ColorPalette();

    public static ColorPalette getInstance() {
        return INSTANCE;
    }

    public int getColor(int position) {
        return COLORS[Math.floorMod(position, COLORS.length)];
    }

    public int getAlternateColor(int position) {
        return ALTERNATE_COLORS[Math.floorMod(position, ALTERNATE_COLORS.length)];
    }
}
