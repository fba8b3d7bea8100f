/*
 * Stand-in for the ads SDK's internal video player options (obfuscated name uu). No members are
 * called.
 */
package com.google.android.gms.internal.ads;

public final class uu {
}
