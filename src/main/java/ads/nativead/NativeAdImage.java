package ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * An image asset of a native ad (icon or main image).
 */
@Deprecated
public abstract class NativeAdImage {

    public abstract Drawable getDrawable();

    public abstract Uri getUri();

    public abstract double getScale();
}
