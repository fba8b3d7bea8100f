package app.ads;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * API 24: activities can run in multi-window mode.
 */
class VersionCompatApi24 extends VersionCompatApi21 {

    @Override
    public boolean isInMultiWindowMode(Activity activity, Configuration configuration) {
        return activity.isInMultiWindowMode();
    }
}
