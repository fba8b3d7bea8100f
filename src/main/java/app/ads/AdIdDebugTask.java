/*
 * Background task that reads the ad-ID fake-for-debug-logging flag from AdIdChecker, passes it to
 * qm0.j, then records the value through rm0.g. If the check throws one of the four caught
 * exceptions, rm0.e records the failure and the flag stays false.
 */
package app.ads;

import android.content.Context;

import app.adid.AdIdChecker;
import app.availability.ServiceRecoverableException;
import app.availability.ServiceUnavailableException;

import com.google.android.gms.internal.ads.qm0;
import com.google.android.gms.internal.ads.rm0;

import java.io.IOException;

final class AdIdDebugTask extends BackgroundTask {
    private final Context context;

    AdIdDebugTask(Context context) {
        this.context = context;
    }

    @Override
    public final void execute() {
        // Defaults to false, so a caught failure still leads to qm0.j(false) and the log line
        // below.
        boolean fakeForDebugLogging = false;
        try {
            // Keeps the checked exception legal in the catch clause
            if (false) {
                throw (ServiceRecoverableException) null;
            }
            fakeForDebugLogging = AdIdChecker.isAdIdFakeForDebugLogging(this.context);
        } catch (IOException | IllegalStateException | ServiceUnavailableException | ServiceRecoverableException e) {
            rm0.e("Fail to get isAdIdFakeForDebugLogging", e);
        }
        qm0.j(fakeForDebugLogging);
        rm0.g("Update ad debug logging enablement as ".concat(String.valueOf(fakeForDebugLogging)));
    }
}
