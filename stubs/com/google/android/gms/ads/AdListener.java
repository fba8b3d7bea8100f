/*
 * Stand-in for the Google Mobile Ads AdListener: ad events, all empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
