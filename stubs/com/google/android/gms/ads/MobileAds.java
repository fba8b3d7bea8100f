/*
 * Stand-in for the Google Mobile Ads MobileAds: initialize(context) starts the SDK for the app.
 * No ad service is reached; loads answer "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.i("Ads", "Mobile ads initialized for " + context.getPackageName() + " (stand-in: no ads are served)");
    }
}
