/*
 * Stand-in for the ads SDK's internal process check (obfuscated name g0_2): b() is true in an
 * isolated process, where WebView and its CookieManager cannot be used.
 */
package com.google.android.gms.ads.internal.util;

import android.os.Process;

public final class g0_2 {

    private g0_2() {
    }

    public static boolean b() {
        return Process.isIsolated();
    }
}
