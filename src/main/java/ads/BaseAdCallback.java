package ads;

import com.google.android.gms.ads.LoadAdError;

/**
 * Told the outcome of one ad load: the loaded ad, or the error (e.g. code 3, no fill).
 */
public abstract class BaseAdCallback<T> {

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
