/*
 * Mutable model for a wallpaper listing, holding ids, image, preview and web-format URLs with
 * their dimensions, file size, uploader details and a creation time. It can be parceled between
 * components and wrapped as a WallPaperItem for display. Parcel reading and writing share one
 * fixed order of nine fields: imageId, imageWidth, imageHeight, imageSize, webformatURL, imageURL,
 * user, myImageSource, createdDate. The preview fields, webformat dimensions, type and user_id are
 * not in the parcel, so a copy read back has them at zero or null.
 */
package com.jallevia.app.xwallpaper.model.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallevia.app.xwallpaper.model.BaseModel;

public class Wallpaper extends BaseModel implements Parcelable {
    /**
     * Rebuilds a Wallpaper through the Parcel constructor; newArray only allocates an empty array
     * of the given length.
     */
    public static final Parcelable.Creator<Wallpaper> CREATOR = new Parcelable.Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            return new Wallpaper(in);
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };
    /**
     * Single instance of an empty nested class; it holds no state and exposes no members.
     */
    public static final Companion Companion = new Companion();
    private long createdDate;
    /**
     * The image, preview and webformat groups each pair a URL with a width and height; all numbers
     * stay zero and all strings null until set.
     */
    private int imageHeight;
    private int imageId;
    private long imageSize;
    private String imageURL;
    private int imageWidth;
    private int myImageSource;
    private int previewHeight;
    private String previewURL;
    private int previewWidth;
    private String type;
    private String user;
    private int user_id;
    private int webformatHeight;
    private String webformatURL;
    private int webformatWidth;

    /**
     * Creates an empty model for the setters to fill; nothing is validated.
     */
    public Wallpaper() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reading in a different order
     * would shift every later value, for example putting imageWidth into imageId.
     */
    public Wallpaper(Parcel parcel) {
        this.imageId = parcel.readInt();
        this.imageWidth = parcel.readInt();
        this.imageHeight = parcel.readInt();
        this.imageSize = parcel.readLong();
        this.webformatURL = parcel.readString();
        this.imageURL = parcel.readString();
        this.user = parcel.readString();
        this.myImageSource = parcel.readInt();
        this.createdDate = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The getters and setters below are plain field access with no range checks, so negative sizes
     * or null URLs are stored as given.
     */
    public final long getCreatedDate() {
        return this.createdDate;
    }

    public final int getImageHeight() {
        return this.imageHeight;
    }

    public final int getImageId() {
        return this.imageId;
    }

    public final long getImageSize() {
        return this.imageSize;
    }

    public final String getImageURL() {
        return this.imageURL;
    }

    public final int getImageWidth() {
        return this.imageWidth;
    }

    public final int getMyImageSource() {
        return this.myImageSource;
    }

    public final int getPreviewHeight() {
        return this.previewHeight;
    }

    public final String getPreviewURL() {
        return this.previewURL;
    }

    public final int getPreviewWidth() {
        return this.previewWidth;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUser() {
        return this.user;
    }

    public final int getUser_id() {
        return this.user_id;
    }

    public final int getWebformatHeight() {
        return this.webformatHeight;
    }

    public final String getWebformatURL() {
        return this.webformatURL;
    }

    public final int getWebformatWidth() {
        return this.webformatWidth;
    }

    public final void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public final void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public final void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public final void setImageSize(long imageSize) {
        this.imageSize = imageSize;
    }

    public final void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public final void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public final void setMyImageSource(int myImageSource) {
        this.myImageSource = myImageSource;
    }

    public final void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public final void setPreviewURL(String previewURL) {
        this.previewURL = previewURL;
    }

    public final void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUser(String user) {
        this.user = user;
    }

    public final void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public final void setWebformatHeight(int webformatHeight) {
        this.webformatHeight = webformatHeight;
    }

    public final void setWebformatURL(String webformatURL) {
        this.webformatURL = webformatURL;
    }

    public final void setWebformatWidth(int webformatWidth) {
        this.webformatWidth = webformatWidth;
    }

    @Override
    public WallPaperItem toViewItem() {
        return new WallPaperItem(this);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (parcel != null) {
            parcel.writeInt(this.imageId);
        }
        if (parcel != null) {
            parcel.writeInt(this.imageWidth);
        }
        if (parcel != null) {
            parcel.writeInt(this.imageHeight);
        }
        if (parcel != null) {
            // imageSize is written as a long to match readLong in the constructor; writing it as
            // an int would misalign every field read after it.
            parcel.writeLong(this.imageSize);
        }
        if (parcel != null) {
            parcel.writeString(this.webformatURL);
        }
        if (parcel != null) {
            parcel.writeString(this.imageURL);
        }
        if (parcel != null) {
            parcel.writeString(this.user);
        }
        if (parcel != null) {
            parcel.writeInt(this.myImageSource);
        }
        if (parcel != null) {
            parcel.writeLong(this.createdDate);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
