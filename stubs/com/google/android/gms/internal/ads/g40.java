/*
 * Stand-in for an ads SDK internal binder interface (obfuscated name g40) that native ad options
 * carry as a callback binder. No calls are made on it.
 */
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface g40 extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.internal.ads.g40";
}
