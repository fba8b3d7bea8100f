package app.services;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

/**
 * Process-wide services the SDK pieces share: device utilities and the error reporter.
 */
public final class ServiceRegistry {
    private static final Utilities UTILITIES = new Utilities();
    private static final ErrorReporter ERROR_REPORTER = new ErrorReporter();

    private ServiceRegistry() {
    }

    public static Utilities utilities() {
        return UTILITIES;
    }

    public static ErrorReporter errorReporter() {
        return ERROR_REPORTER;
    }

    public static final class Utilities {
        private String defaultAgent;

        /**
         * The device's web user agent (read once), with the tag appended as "(Mobile; tag)" when
         * one is given.
         */
        public synchronized String getUserAgent(Context context, String tag) {
            if (defaultAgent == null) {
                try {
                    defaultAgent = WebSettings.getDefaultUserAgent(context);
                } catch (RuntimeException e) {
                    defaultAgent = System.getProperty("http.agent", "");
                }
            }
            return TextUtils.isEmpty(tag) ? defaultAgent : defaultAgent + " (Mobile; " + tag + ")";
        }
    }

    public static final class ErrorReporter {

        public void reportException(Throwable error, String where) {
            Log.e("Ads", "Exception reported from " + where, error);
        }
    }
}
