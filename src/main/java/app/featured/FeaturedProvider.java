/*
 * Turns a fixed table of 24 colour ints into ColorItem swatches, through one shared instance.
 */
package app.featured;

import java.util.ArrayList;
import java.util.List;

import app.item.ColorItem;

/**
 * The solid colour category's grid: fixed colour swatches, made here with no network call.
 */
public class FeaturedProvider {
    /**
     * getItems makes one swatch per entry and keeps this order.
     */
    private static final int[] COLORS = {
            0xFF000000, 0xFF212121, 0xFF616161, 0xFF9E9E9E, 0xFFFFFFFF, 0xFF795548,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3,
            0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
            0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF607D8B, 0xFF263238};
    /**
     * Created when the class loads; get always returns this instance.
     */
    private static final FeaturedProvider INSTANCE = new FeaturedProvider();

    public static FeaturedProvider get() {
        return INSTANCE;
    }

    public List<ColorItem> getItems() {
        // A new list on each call, so a caller that changes it affects neither COLORS nor other
        // callers.
        List<ColorItem> items = new ArrayList<>();
        for (int color : COLORS)
            items.add(new ColorItem(color));
        return items;
    }
}
