// Stand-in for the Google Cast SDK (play-services-cast / cast-framework, not served on Maven Central):
// one item of the receiver's queue; the receiver gives each queued item its ID.
package com.google.android.gms.cast;

public class MediaQueueItem {
    public static final int INVALID_ITEM_ID = 0;
    private final MediaInfo mMedia;
    private final int mItemId;

    /**
     * The item as the receiver holds it, under the ID it assigned.
     */
    public MediaQueueItem(MediaInfo media, int itemId) {
        mMedia = media;
        mItemId = itemId;
    }

    public int getItemId() {
        return mItemId;
    }

    public MediaInfo getMedia() {
        return mMedia;
    }

    public static class Builder {
        private final MediaInfo mMedia;

        public Builder(MediaInfo media) {
            if (media == null) throw new IllegalArgumentException("media cannot be null");
            mMedia = media;
        }

        public MediaQueueItem build() {
            return new MediaQueueItem(mMedia, INVALID_ITEM_ID);
        }
    }
}
