package parcel;

import android.os.Parcelable;

/**
 * Parcelable written in the field-header format of ParcelWriter and read back by a creator
 * through ParcelReader. Such objects hold no file descriptors.
 */
public abstract class BaseParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
