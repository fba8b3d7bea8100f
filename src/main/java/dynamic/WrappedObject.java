package dynamic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Passes a local object (e.g. a Context) through a binder call inside one process: the wrapper is
 * its own binder and the receiving side unwraps it.
 */
public final class WrappedObject extends Binder implements IInterface {
    private static final String DESCRIPTOR = "dynamic.WrappedObject";
    private final Object wrapped;

    public WrappedObject(Object wrapped) {
        this.wrapped = wrapped;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** The wrapped object, or null when the binder is not a wrapper of this process. */
    public static Object unwrap(IBinder binder) {
        IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof WrappedObject ? ((WrappedObject) local).wrapped : null;
    }
}
