/*
 * Stand-in for the Google Mobile Ads VideoController that a native ad's video belongs to. No
 * members are called.
 */
package com.google.android.gms.ads;

public final class VideoController {
}
