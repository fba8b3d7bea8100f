/*
 * Picks an implementation of device, WebView and media helpers by API level. forApiLevel tests
 * levels from newest to oldest and returns the first match. This base class covers levels below
 * Lollipop and supplies the defaults the subclasses inherit. Most base methods return fixed values
 * or do nothing; getNetworkType and getCookieManager query the platform.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceResponse;

import app.services.ServiceRegistry;

import com.google.android.gms.ads.internal.util.g0_2;
import com.google.android.gms.ads.internal.util.i0_2;
import com.google.android.gms.ads.internal.util.j0_2;
import com.google.android.gms.internal.ads.au0;
import com.google.android.gms.internal.ads.et0;
import com.google.android.gms.internal.ads.rm0;
import com.google.android.gms.internal.ads.uu;
import com.google.android.gms.internal.ads.xs0;

import java.io.InputStream;
import java.util.Map;

public class VersionCompat {
    private VersionCompat() {
    }

    VersionCompat(VersionCompatAccess access) {
    }

    /**
     * Newest level first, so each level gets the highest match: apiLevel 28 fails the R test,
     * passes P and gets i0_2, while 20 fails every test and gets the base class.
     */
    public static VersionCompat forApiLevel(int apiLevel) {
        if (apiLevel >= Build.VERSION_CODES.R) {
            return new j0_2();
        }
        if (apiLevel >= Build.VERSION_CODES.P) {
            return new i0_2();
        }
        if (apiLevel >= Build.VERSION_CODES.O) {
            return new VersionCompatApi26();
        }
        if (apiLevel >= Build.VERSION_CODES.N) {
            return new VersionCompatApi24();
        }
        if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
            return new VersionCompatApi21();
        }
        return new VersionCompat();
    }

    public int getNetworkType(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
    }

    public boolean isInMultiWindowMode(Activity activity, Configuration configuration) {
        return false;
    }

    public void initialize(Context context) {
    }

    public int getCompatLevel() {
        return 1;
    }

    public int getVolume(AudioManager audioManager) {
        return 0;
    }

    public int getDefaultRequestCode(Context context, TelephonyManager telephonyManager) {
        return 1001;
    }

    public void configureWindow(Activity activity) {
    }

    /**
     * Returns null when g0_2.b() is true, or when creating the sync manager or fetching the
     * instance throws. A failure is logged and reported under the ApiLevelUtil.getCookieManager
     * tag, so callers must accept null.
     */
    public CookieManager getCookieManager(Context context) {
        ServiceRegistry.utilities();
        if (g0_2.b()) {
            return null;
        }
        try {
            CookieSyncManager.createInstance(context);
            return CookieManager.getInstance();
        } catch (Throwable th) {
            rm0.e("Failed to obtain CookieManager.", th);
            ServiceRegistry.errorReporter().reportException(th, "ApiLevelUtil.getCookieManager");
            return null;
        }
    }

    public WebResourceResponse createResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase, Map headers, InputStream data) {
        // Only the MIME type, encoding and stream reach the response; statusCode, reasonPhrase and
        // headers are ignored by this base version.
        return new WebResourceResponse(mimeType, encoding, data);
    }

    public et0 createMediaPlayer(xs0 source, uu options, boolean z) {
        return new au0(source, options, z);
    }
}
