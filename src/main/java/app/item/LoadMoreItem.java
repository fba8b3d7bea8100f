package app.item;

import com.jallevia.app.xwallpaper.model.BaseViewItem;
import com.jallevia.app.xwallpaper.model.IModel;

/** Last row of a full page (type 103); binding it asks for the next page. */
public class LoadMoreItem extends BaseViewItem<IModel> {
    @Override
    public int getDefaultViewType() {
        return 103;
    }
}
