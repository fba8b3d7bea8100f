/*
 * Stand-in for the ads SDK's internal default ad video player (obfuscated name au0): keeps the host,
 * options and flag it is made for; it plays nothing.
 */
package com.google.android.gms.internal.ads;

public final class au0 extends et0 {
    final xs0 host;
    final uu options;
    final boolean flag;

    public au0(xs0 host, uu options, boolean flag) {
        this.host = host;
        this.options = options;
        this.flag = flag;
    }
}
