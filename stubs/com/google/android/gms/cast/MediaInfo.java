// Stand-in for the Google Cast SDK (play-services-cast / cast-framework, not served on Maven Central):
// the media description sent to the receiver. Only the members the app's code calls.
package com.google.android.gms.cast;

public class MediaInfo {
    private final String mContentId;
    private MediaMetadata mMetadata;

    MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public static class Builder {
        private final MediaInfo mInfo;

        public Builder(String contentId) {
            if (contentId == null || contentId.isEmpty()) throw new IllegalArgumentException("content ID cannot be empty");
            mInfo = new MediaInfo(contentId);
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return mInfo;
        }
    }
}
