/*
 * View item for a remote wallpaper; its default view type is fixed at 300 because
 * setDefaultViewType is overridden to do nothing.
 */
package com.jallevia.app.xwallpaper.model.wallpaper;

import com.jallevia.app.xwallpaper.model.BaseViewItem;

public class WallPaperItem extends BaseViewItem<Wallpaper> {

    public WallPaperItem(Wallpaper wallpaper) {
        super(wallpaper);
    }

    @Override
    public int getDefaultViewType() {
        return 300;
    }

    @Override
    public void setDefaultViewType(int defaultViewType) {

    }
}
