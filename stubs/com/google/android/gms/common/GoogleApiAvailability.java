// Stand-in for Google Play services base (play-services-base, not served on Maven Central):
// tells whether Play services can be used. Here the stand-ins are the services, so they are
// always there (ConnectionResult.SUCCESS, 0).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
