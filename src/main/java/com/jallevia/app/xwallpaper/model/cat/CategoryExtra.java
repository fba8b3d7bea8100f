/*
 * Category carrying a URL, thumbnail and enabled flag, sent between components as a Parcel.
 * Reading and writing share a fixed order of id, name, url, thumb, then the enabled byte, so a
 * field added to one side must be added at the same position in the other.
 */
package com.jallevia.app.xwallpaper.model.cat;

import android.os.Parcel;
import android.os.Parcelable;

import app.category.Category;

public final class CategoryExtra extends Category {

    public static final Creator CREATOR = new Creator();

    private final String thumb;
    private final String url;
    private final boolean enabled;

    /**
     * Turns a null string from the parcel into an empty one, so a category written with a null
     * thumb reads back with an empty thumb.
     */
    private static String readStringOrEmpty(Parcel parcel) {
        String value = parcel.readString();
        return value == null ? "" : value;
    }

    public CategoryExtra(Parcel parcel) {
        this(
                readStringOrEmpty(parcel),
                readStringOrEmpty(parcel),
                readStringOrEmpty(parcel),
                readStringOrEmpty(parcel),
                parcel.readByte() != 0
        );
    }

    public CategoryExtra(String id, String name, String url, String thumb) {
        // Categories built without a flag are enabled.
        this(id, name, url, thumb, true);
    }

    public CategoryExtra(String id, String name, String url, String thumb, boolean enabled) {
        super(id, name, 0);
        this.url = url;
        this.thumb = thumb;
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final String getThumb() {
        return this.thumb;
    }

    public final String getUrl() {
        return this.url;
    }

    @Override
    public String toString() {
        return "[" + getId() + "][" + getName() + "][" + this.enabled + "][" + this.thumb + "]";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getId());
        parcel.writeString(getName());
        parcel.writeString(this.url);
        parcel.writeString(this.thumb);
        // Stored as one byte, 1 for true and 0 for false; the reading constructor treats any
        // nonzero byte as true.
        parcel.writeByte(this.enabled ? (byte) 1 : 0);
    }

    public static final class Creator implements Parcelable.Creator<CategoryExtra> {
        private Creator() {
        }

        @Override
        public CategoryExtra createFromParcel(Parcel parcel) {
            return new CategoryExtra(parcel);
        }

        @Override
        public CategoryExtra[] newArray(int size) {
            return new CategoryExtra[size];
        }
    }
}
