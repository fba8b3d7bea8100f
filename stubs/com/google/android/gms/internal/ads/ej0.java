/*
 * Stand-in for the ads SDK's internal rewarded interstitial loader (obfuscated name ej0): d(request,
 * callback) loads an ad for the unit; no ads are served here, so the callback is told "no fill"
 * (code 3) on the main thread.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.BaseAdCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public final class ej0 {
    private final Context context;
    private final String adUnitId;

    public ej0(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void d(AdRequest request, BaseAdCallback<?> callback) {
        rm0.g("Loading rewarded interstitial ad for " + adUnitId + " in " + context.getPackageName());
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads")));
    }
}
