/*
 * A Parcelable pairing an enabled flag (field 1) with an optional raw binder (field 2).
 * ParcelableOptionsCreator reads the same ids back.
 */
package ads.nativead;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.f40;
import com.google.android.gms.internal.ads.g40;

import parcel.BaseParcelable;
import parcel.ParcelWriter;

public final class ParcelableOptions extends BaseParcelable {
  public static final Parcelable.Creator<ParcelableOptions> CREATOR = new ParcelableOptionsCreator();
  private final boolean enabled;
  private final IBinder binder;

  ParcelableOptions(boolean enabled, IBinder binder) {
    this.enabled = enabled;
    this.binder = binder;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public final g40 getBinderInterface() {
    // Wraps the binder anew on each call rather than caching it. Returns null when no binder was
    // set or read.
    return binder == null ? null : f40.g5(binder);
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int start = ParcelWriter.beginObject(parcel);
    // Field ids 1 and 2 must stay in step with the switch in ParcelableOptionsCreator.
    ParcelWriter.writeBoolean(parcel, 1, isEnabled());
    ParcelWriter.writeBinder(parcel, 2, binder, false);
    ParcelWriter.finishObject(parcel, start);
  }
}
