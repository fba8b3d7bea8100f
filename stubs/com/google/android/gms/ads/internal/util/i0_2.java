/*
 * Stand-in for the ads SDK's API-level helper for API 28 (obfuscated name i0_2): the minimum
 * music volume comes from AudioManager, and windows may draw into the short-edge display cutout.
 */
package com.google.android.gms.ads.internal.util;

import android.app.Activity;
import android.media.AudioManager;
import android.view.Window;
import android.view.WindowManager;

import app.ads.VersionCompatApi26;

public class i0_2 extends VersionCompatApi26 {

    @Override
    public int getVolume(AudioManager audioManager) {
        return audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void configureWindow(Activity activity) {
        setCutoutMode(activity, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
    }

    static void setCutoutMode(Activity activity, int mode) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (params.layoutInDisplayCutoutMode != mode) {
            params.layoutInDisplayCutoutMode = mode;
            window.setAttributes(params);
        }
    }
}
