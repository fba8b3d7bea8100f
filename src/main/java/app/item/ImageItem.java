/*
 * Row model that carries one image link, fixed when the item is built, for a type-108 row.
 */
package app.item;

import com.jallevia.app.xwallpaper.model.BaseViewItem;
import com.jallevia.app.xwallpaper.model.IModel;

/** A row showing the image at link (type 108). */
public class ImageItem extends BaseViewItem<IModel> {
    /**
     * Stored as given; a null or empty link is not checked here.
     */
    private final String link;

    public ImageItem(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    @Override
    public int getDefaultViewType() {
        return 108;
    }
}
