/*
 * API 21 level of VersionCompat, which later levels extend; it supplies the cookie manager and the
 * full-argument resource response.
 */
package app.ads;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import app.services.ServiceRegistry;

import com.google.android.gms.ads.internal.util.g0_2;
import com.google.android.gms.internal.ads.rm0;

import java.io.InputStream;
import java.util.Map;

/**
 * API 21: CookieManager no longer needs CookieSyncManager, and resource responses carry the
 * status, reason and headers.
 */
class VersionCompatApi21 extends VersionCompat {

    VersionCompatApi21() {
        // The cast tells the compiler which constructor the null is for, the one taking
        // VersionCompatAccess.
        super((VersionCompatAccess) null);
    }

    @Override
    public CookieManager getCookieManager(Context context) {
        // When g0_2.b() is true, null is returned, the same result as a failure below.
        if (g0_2.b()) {
            return null;
        }
        try {
            return CookieManager.getInstance();
        } catch (Throwable th) {
            rm0.e("Failed to obtain CookieManager.", th);
            ServiceRegistry.errorReporter().reportException(th, "ApiLevelUtil.getCookieManager");
            return null;
        }
    }

    @Override
    public WebResourceResponse createResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase, Map headers, InputStream data) {
        return new WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, headers, data);
    }
}
