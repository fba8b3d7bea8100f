package remote;

import android.os.IBinder;
import android.os.IInterface;

import binder.BaseProxy;
import binder.BaseStub;

public abstract class RemoteInterfaceStub extends BaseStub implements RemoteInterface {

    protected RemoteInterfaceStub() {
        super(DESCRIPTOR);
    }

    /** The local object for a binder of this process, else a proxy over the binder; null for null. */
    public static RemoteInterface asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof RemoteInterface) {
            return (RemoteInterface) local;
        }
        return new Proxy(binder);
    }

    static final class Proxy extends BaseProxy implements RemoteInterface {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }
    }
}
