/*
 * Stand-in for the ads SDK's internal video host (obfuscated name xs0): what an ad video player
 * plays for. No members are called.
 */
package com.google.android.gms.internal.ads;

public interface xs0 {
}
