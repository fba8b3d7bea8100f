/*
 * Stand-in for the Google Mobile Ads NativeAd: a loaded native ad's assets; destroy() frees it. No
 * ads are served by the stand-ins, so only callers' own subclasses exist.
 */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
