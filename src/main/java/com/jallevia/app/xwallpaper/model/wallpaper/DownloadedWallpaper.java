/*
 * Model of a wallpaper saved on the device, holding its file path, download time and size, and
 * parcelable so it can pass between components. The parcel carries only those three fields, in the
 * order path, time, size; id, name and description from BaseModel are not written, so a copy read
 * back has an empty id and the other two null.
 */
package com.jallevia.app.xwallpaper.model.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallevia.app.xwallpaper.model.BaseModel;

public final class DownloadedWallpaper extends BaseModel implements Parcelable {
    public static final Parcelable.Creator<DownloadedWallpaper> CREATOR = new Parcelable.Creator<DownloadedWallpaper>() {
        @Override
        public DownloadedWallpaper createFromParcel(Parcel in) {
            return new DownloadedWallpaper(in);
        }

        @Override
        public DownloadedWallpaper[] newArray(int size) {
            return new DownloadedWallpaper[size];
        }
    };
    private long downloadedTime;
    private String path;
    private long size;

    /**
     * Leaves path null and both numbers zero until the setters run.
     */
    public DownloadedWallpaper() {
    }

    public DownloadedWallpaper(Parcel parcel) {
        this.path = parcel.readString();
        this.downloadedTime = parcel.readLong();
        this.size = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final long getDownloadedTime() {
        return this.downloadedTime;
    }

    public final String getPath() {
        return this.path;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setDownloadedTime(long downloadedTime) {
        this.downloadedTime = downloadedTime;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    @Override
    public DownloadedWallPaperItem toViewItem() {
        return new DownloadedWallPaperItem(this);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (parcel != null) {
            parcel.writeString(this.path);
        }
        if (parcel != null) {
            parcel.writeLong(this.downloadedTime);
        }
        if (parcel != null) {
            parcel.writeLong(this.size);
        }
    }
}
