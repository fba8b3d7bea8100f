package remote;

import android.os.IInterface;

/**
 * A remote object handed over in a parcel as its binder; its only use here is to be passed on.
 */
public interface RemoteInterface extends IInterface {
    String DESCRIPTOR = "remote.RemoteInterface";
}
