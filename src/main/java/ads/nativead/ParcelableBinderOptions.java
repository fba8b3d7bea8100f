/*
 * A Parcelable holding an enabled flag and two optional binders, written as fields 1, 2 and 3. The
 * first binder is wrapped into a RemoteInterface once, at construction. The second is kept raw and
 * wrapped on every getCallbackBinder call. ParcelableBinderOptionsCreator reads the same field ids
 * back into this class's constructor.
 */
package ads.nativead;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.f40;
import com.google.android.gms.internal.ads.g40;

import parcel.BaseParcelable;
import parcel.ParcelWriter;
import remote.RemoteInterface;
import remote.RemoteInterfaceStub;

@Deprecated
public final class ParcelableBinderOptions extends BaseParcelable {
  public static final Parcelable.Creator<ParcelableBinderOptions> CREATOR = new ParcelableBinderOptionsCreator();
  private final boolean enabled;
  private final RemoteInterface interfaceBinder;
  private final IBinder callbackBinder;

  ParcelableBinderOptions(boolean enabled, IBinder interfaceBinder, IBinder callbackBinder) {
    this.enabled = enabled;
    // A null binder stays null instead of being wrapped, so getInterfaceBinder() can return null.
    this.interfaceBinder = interfaceBinder != null ? RemoteInterfaceStub.asInterface(interfaceBinder) : null;
    this.callbackBinder = callbackBinder;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final RemoteInterface getInterfaceBinder() {
    return interfaceBinder;
  }

  public final g40 getCallbackBinder() {
    // Not cached: each call wraps the stored binder again, and a null binder yields null.
    return callbackBinder == null ? null : f40.g5(callbackBinder);
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int start = ParcelWriter.beginObject(parcel);
    ParcelWriter.writeBoolean(parcel, 1, enabled);
    IInterface remoteInterface = interfaceBinder;
    // The interface goes back out as its raw binder, so the reading side rebuilds it through the
    // constructor's wrapping.
    ParcelWriter.writeBinder(parcel, 2, remoteInterface == null ? null : remoteInterface.asBinder(), false);
    ParcelWriter.writeBinder(parcel, 3, callbackBinder, false);
    ParcelWriter.finishObject(parcel, start);
  }
}
