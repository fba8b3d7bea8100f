/*
 * Stand-in for the ads SDK's API-level helper for API 30 (obfuscated name j0_2): windows may draw
 * into the display cutout on every edge.
 */
package com.google.android.gms.ads.internal.util;

import android.app.Activity;
import android.view.WindowManager;

public class j0_2 extends i0_2 {

    @Override
    public void configureWindow(Activity activity) {
        setCutoutMode(activity, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS);
    }
}
