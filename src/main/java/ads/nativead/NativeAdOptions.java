/*
 * Immutable request options for native ads, built with the nested Builder. Each Builder setter
 * stores one value and returns the builder so calls can be chained. build() copies every value
 * into a new NativeAdOptions, which exposes only getters. Later setter calls therefore never
 * change options that were already built, though the VideoConfig reference is shared.
 */
package ads.nativead;

import admedia.VideoConfig;

@Deprecated
public final class NativeAdOptions {

  private final boolean returnUrlsForImageAssets;

  private final int imageOrientation;

  private final int adChoicesPlacement;

  private final boolean requestMultipleImages;

  private final int mediaAspectRatio;

  private final VideoConfig videoOptions;

  private final boolean startMuted;

  /**
   * Package-private, so code outside this package gets instances only through Builder.build().
   */
  NativeAdOptions(Builder builder) {
    returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
    imageOrientation = builder.imageOrientation;
    adChoicesPlacement = builder.adChoicesPlacement;
    requestMultipleImages = builder.requestMultipleImages;
    mediaAspectRatio = builder.mediaAspectRatio;
    videoOptions = builder.videoOptions;
    startMuted = builder.startMuted;
  }

  public int getMediaAspectRatio() {
    return mediaAspectRatio;
  }

  @Deprecated
  public int getImageOrientation() {
    return imageOrientation;
  }

  public int getAdChoicesPlacement() {
    return adChoicesPlacement;
  }

  public VideoConfig getVideoOptions() {
    return videoOptions;
  }

  public boolean isRequestMultipleImages() {
    return requestMultipleImages;
  }

  public boolean isReturnUrlsForImageAssets() {
    return returnUrlsForImageAssets;
  }

  public final boolean isStartMuted() {
    return startMuted;
  }

  public static final class Builder {

    /**
     * These defaults are used for any option whose setter is never called before build().
     */
    private boolean returnUrlsForImageAssets = false;

    /**
     * -1 is kept as given; the builder neither validates nor maps any of the int options.
     */
    private int imageOrientation = -1;

    private int adChoicesPlacement = 0;

    /**
     * Left null unless setVideoOptions is called, so getVideoOptions() may return null.
     */
    private VideoConfig videoOptions;

    private boolean requestMultipleImages = false;

    private int mediaAspectRatio = 1;

    private boolean startMuted = false;

    /**
     * Can be called repeatedly; each call snapshots the builder's current values into a separate
     * instance.
     */
    public NativeAdOptions build() {
      return new NativeAdOptions(this);
    }

    public Builder setMediaAspectRatio(int mediaAspectRatio) {
      this.mediaAspectRatio = mediaAspectRatio;
      return this;
    }

    @Deprecated
    public Builder setImageOrientation(int imageOrientation) {
      this.imageOrientation = imageOrientation;
      return this;
    }

    public Builder setAdChoicesPlacement(int adChoicesPlacement) {
      this.adChoicesPlacement = adChoicesPlacement;
      return this;
    }

    public Builder setStartMuted(boolean startMuted) {
      this.startMuted = startMuted;
      return this;
    }

    public Builder setRequestMultipleImages(boolean requestMultipleImages) {
      this.requestMultipleImages = requestMultipleImages;
      return this;
    }

    public Builder setReturnUrlsForImageAssets(boolean returnUrlsForImageAssets) {
      this.returnUrlsForImageAssets = returnUrlsForImageAssets;
      return this;
    }

    public Builder setVideoOptions(VideoConfig videoOptions) {
      this.videoOptions = videoOptions;
      return this;
    }
  }
}
