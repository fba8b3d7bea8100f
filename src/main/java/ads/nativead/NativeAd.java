/*
 * An abstract native ad that subclasses fill with text, image, store and rating data. LoadListener
 * is the callback through which a loaded ad is handed over.
 */
package ads.nativead;

import java.util.List;

@Deprecated
public abstract class NativeAd {

  public abstract String getHeadline();

  public abstract String getBody();

  public abstract String getCallToAction();

  public abstract String getAdvertiser();

  public abstract NativeAdImage getIcon();

  public abstract List<NativeAdImage> getImages();

  public abstract String getStore();

  /**
   * Boxed Double, so an implementation may return null rather than a number.
   */
  public abstract Double getStarRating();

  public abstract String getPrice();

  @Deprecated
  public abstract com.google.android.gms.ads.VideoController getVideoController();

  /**
   * Typed as Object, so callers must cast to whatever type an implementation returns.
   */
  public abstract Object getNativeData();

  @Deprecated
  public interface LoadListener {

    void onNativeAdLoaded(NativeAd nativeAd);
  }
}
