package app.item;

import com.jallevia.app.xwallpaper.model.BaseViewItem;
import com.jallevia.app.xwallpaper.model.IModel;

/** A native ad row: type 600, or the given type (610 is the other ad kind). */
public class AdItem extends BaseViewItem<IModel> {
    public AdItem() {
    }

    public AdItem(int viewType) {
        setViewType(viewType);
    }

    @Override
    public int getDefaultViewType() {
        return 600;
    }
}
