/*
 * Stand-in for the stub of the ads SDK binder interface g40 (obfuscated name f40): g5(binder) is
 * asInterface, giving the local object of this process or a proxy over the binder.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

import binder.BaseProxy;
import binder.BaseStub;

public abstract class f40 extends BaseStub implements g40 {

    protected f40() {
        super(DESCRIPTOR);
    }

    public static g40 g5(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof g40 ? (g40) local : new Proxy(binder);
    }

    static final class Proxy extends BaseProxy implements g40 {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }
    }
}
