package app.item;

import com.jallevia.app.xwallpaper.model.BaseViewItem;
import com.jallevia.app.xwallpaper.model.IModel;

/**
 * A one-line message row (type 102): its text, or when that is empty the string resource.
 */
public class LoadingItem extends BaseViewItem<IModel> {
    private String text;
    private int textRes;

    public LoadingItem() {
    }

    public LoadingItem(int textRes) {
        this.textRes = textRes;
    }

    public LoadingItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getTextRes() {
        return textRes;
    }

    @Override
    public int getDefaultViewType() {
        return 102;
    }
}
