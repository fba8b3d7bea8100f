/*
 * View item for a downloaded wallpaper with its default view type fixed at 305; setDefaultViewType
 * does nothing, so only a positive setViewType changes the reported type.
 */
package com.jallevia.app.xwallpaper.model.wallpaper;

import com.jallevia.app.xwallpaper.model.BaseViewItem;

public final class DownloadedWallPaperItem extends BaseViewItem<DownloadedWallpaper> {

    public DownloadedWallPaperItem(DownloadedWallpaper downloadedWallpaper) {
        super(downloadedWallpaper);
    }

    @Override
    public int getDefaultViewType() {
        return 305;
    }

    @Override
    public void setDefaultViewType(int defaultViewType) {

    }
}
