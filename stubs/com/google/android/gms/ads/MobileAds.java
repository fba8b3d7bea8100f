/*
 * Stand-in for the Google Mobile Ads MobileAds: initialize(context) starts the SDK once per process.
 * No ad service is reached; loads answer "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private static Context appContext;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
            Log.i("Ads", "Mobile ads initialized for " + appContext.getPackageName() + " (stand-in: no ads are served)");
        }
    }
}
