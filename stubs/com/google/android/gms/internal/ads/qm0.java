/*
 * Stand-in for the ads SDK's internal debug-logging switch (obfuscated name qm0): j(enabled) sets
 * whether ad debug logging is on for this process.
 */
package com.google.android.gms.internal.ads;

public final class qm0 {
    private static volatile boolean debugLoggingEnabled;

    private qm0() {
    }

    public static void j(boolean enabled) {
        debugLoggingEnabled = enabled;
    }
}
