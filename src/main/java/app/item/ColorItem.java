/*
 * Row model for one solid colour swatch, default view type 700, holding the colour
 * FeaturedProvider supplies.
 */
package app.item;

import com.jallevia.app.xwallpaper.model.BaseViewItem;
import com.jallevia.app.xwallpaper.model.IModel;

/** A solid colour swatch (type 700). */
public class ColorItem extends BaseViewItem<IModel> {
    /**
     * The colour int exactly as given, such as an entry of FeaturedProvider's table.
     */
    private final int color;

    public ColorItem(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public int getDefaultViewType() {
        return 700;
    }
}
