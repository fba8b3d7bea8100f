/*
 * Row model for a full-width band; the binder reads its height in dp and background resource from
 * the getters.
 */
package app.item;

import com.jallevia.app.xwallpaper.model.BaseViewItem;
import com.jallevia.app.xwallpaper.model.IModel;

/** A full-width band (type 106) of the given height in dp and background. */
public class BannerItem extends BaseViewItem<IModel> {
    /**
     * Fixed at construction; the item has no setters.
     */
    private final int heightDp;
    /**
     * A resource id stored as given, with no check that it exists.
     */
    private final int backgroundRes;

    public BannerItem(int heightDp, int backgroundRes) {
        this.heightDp = heightDp;
        this.backgroundRes = backgroundRes;
    }

    public int getHeightDp() {
        return heightDp;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    @Override
    public int getDefaultViewType() {
        return 106;
    }
}
