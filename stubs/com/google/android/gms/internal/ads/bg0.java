/*
 * Stand-in for the ads SDK's internal crash reporter (obfuscated name bg0): c(context) gives the
 * process's reporter, a(error, where) reports an exception caught in an SDK call (logged only).
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class bg0 {
    private static bg0 instance;
    private final Context context;

    private bg0(Context context) {
        this.context = context;
    }

    public static synchronized bg0 c(Context context) {
        if (instance == null) {
            instance = new bg0(context.getApplicationContext());
        }
        return instance;
    }

    public void a(Throwable error, String where) {
        Log.e(rm0.TAG, "Exception in " + where + " (" + context.getPackageName() + ")", error);
    }
}
