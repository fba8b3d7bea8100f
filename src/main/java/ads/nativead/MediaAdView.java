/*
 * A FrameLayout subclass, built from a Context, with setters for an image scale type and an
 * AdMedia content object.
 */
package ads.nativead;

import admedia.AdMedia;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

@Deprecated
public class MediaAdView extends FrameLayout {

  public MediaAdView(Context context) {
    super(context);
  }

  public void setImageScaleType(ImageView.ScaleType scaleType) {}

  public void setMediaContent(AdMedia mediaContent) {}
}
