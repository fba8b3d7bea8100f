/*
 * Stand-in for the ads SDK's internal ad video player type (obfuscated name et0) that
 * VersionCompat.createMediaPlayer returns.
 */
package com.google.android.gms.internal.ads;

public abstract class et0 {
}
