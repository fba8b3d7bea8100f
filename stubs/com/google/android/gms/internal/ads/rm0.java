/*
 * Stand-in for the ads SDK's internal logger (obfuscated name rm0): e logs an error with its
 * cause, g an info line, both under the tag "Ads".
 */
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class rm0 {
    static final String TAG = "Ads";

    private rm0() {
    }

    public static void e(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    public static void g(String message) {
        Log.i(TAG, message);
    }
}
