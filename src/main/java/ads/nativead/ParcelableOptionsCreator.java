/*
 * Reads ParcelableOptions back from a parcel: field 1 as the flag and field 2 as the binder,
 * skipping any other id.
 */
package ads.nativead;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class ParcelableOptionsCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.readObjectHeader(parcel);
    // These defaults remain when the parcel lacks the field, so an empty object yields a disabled
    // instance with no binder.
    boolean enabled = false;
    IBinder binder = null;
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readFieldHeader(parcel);
      int fieldId = ParcelReader.getFieldId(header);
      switch(fieldId) {
        case 1: 
          enabled = ParcelReader.readBoolean(parcel, header);
          break;
        case 2: 
          binder = ParcelReader.readBinder(parcel, header);
          break;
        default: 
          ParcelReader.skipField(parcel, header);
          break;
      }
    }
    // Checks that the position reached the end given by the object header before building the
    // result.
    ParcelReader.ensureAtEnd(parcel, end);
    return new ParcelableOptions(enabled, binder);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ParcelableOptions[size];
  }
}
