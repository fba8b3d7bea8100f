/*
 * Holds a wallpaper query result: a page of hits with a total count, or a list of downloaded
 * wallpapers.
 */
package com.jallevia.app.xwallpaper.model.wallpaper;

import java.util.List;

public final class WallpaperData {
    private List<DownloadedWallpaper> downloaded;
    private List<? extends Wallpaper> hits;
    private int totalHits;

    public final List<DownloadedWallpaper> getDownloaded() {
        return this.downloaded;
    }

    @SuppressWarnings("unchecked")
    public final List<Wallpaper> getHits() {
        // Returns the stored list itself cast to List<Wallpaper>, not a copy.
        return (List<Wallpaper>) this.hits;
    }

    public final int getTotalHits() {
        return this.totalHits;
    }

    public final boolean hasData() {
        List<? extends Wallpaper> list = this.hits;
        // True only when hits is non-null and non-empty; downloaded entries do not count.
        return list != null ? !list.isEmpty() : false;
    }

    public final void setDownloaded(List<DownloadedWallpaper> downloaded) {
        this.downloaded = downloaded;
    }

    public final void setHits(List<? extends Wallpaper> hits) {
        this.hits = hits;
    }

    public final void setTotalHits(int totalHits) {
        this.totalHits = totalHits;
    }

    @Override
    public String toString() {
        StringBuilder sb;
        List<?> list;
        // A non-null downloaded list wins: four items give "From downloaded. size: 4"; otherwise
        // totalHits 120 with 20 hits gives "Hit: 120, hit size: 20", and null hits print as null.
        if (this.downloaded != null) {
            sb = new StringBuilder();
            sb.append("From downloaded. size: ");
            list = this.downloaded;
            return sb.append(list != null ? list.size() : null).toString();
        }
        sb = new StringBuilder();
        sb.append("Hit: ");
        sb.append(this.totalHits);
        sb.append(", hit size: ");
        list = this.hits;
        return sb.append(list != null ? list.size() : null).toString();
    }
}
