/*
 * Row model for a type-104 retry row, carrying the listener that its button calls.
 */
package app.item;

import android.view.View;

import com.jallevia.app.xwallpaper.model.BaseViewItem;
import com.jallevia.app.xwallpaper.model.IModel;

/** A retry row (type 104); its button calls clickListener. */
public class RetryItem extends BaseViewItem<IModel> {
    /**
     * Public and not final, so it can be replaced after construction; null is not checked.
     */
    public View.OnClickListener clickListener;

    public RetryItem(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getDefaultViewType() {
        return 104;
    }
}
