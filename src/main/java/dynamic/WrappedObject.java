package dynamic;

import android.os.IBinder;
import android.os.IInterface;

import binder.BaseStub;

/**
 * Passes a local object (e.g. a Context) through a binder call inside one process: the wrapper is
 * its own binder and the receiving side unwraps it.
 */
public final class WrappedObject extends BaseStub {
    private static final String DESCRIPTOR = "dynamic.WrappedObject";
    private final Object wrapped;

    public WrappedObject(Object wrapped) {
        super(DESCRIPTOR);
        this.wrapped = wrapped;
    }

    /** The wrapped object, or null when the binder is not a wrapper of this process. */
    public static Object unwrap(IBinder binder) {
        IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof WrappedObject ? ((WrappedObject) local).wrapped : null;
    }
}
