/*
 * Rebuilds ParcelableBinderOptions from a parcel by reading tagged fields up to the object's end.
 * Field ids 1 to 3 must match those written by ParcelableBinderOptions.writeToParcel.
 */
package ads.nativead;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class ParcelableBinderOptionsCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.readObjectHeader(parcel);
    // Fields missing from the parcel keep these defaults: false and null.
    IBinder interfaceBinder = null;
    IBinder callbackBinder = null;
    boolean enabled = false;
    // Fields may arrive in any order. Ids other than 1 to 3 are skipped, so extra fields do not
    // break reading.
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readFieldHeader(parcel);
      int fieldId = ParcelReader.getFieldId(header);
      switch(fieldId) {
        case 1: 
          enabled = ParcelReader.readBoolean(parcel, header);
          break;
        case 2: 
          interfaceBinder = ParcelReader.readBinder(parcel, header);
          break;
        case 3: 
          callbackBinder = ParcelReader.readBinder(parcel, header);
          break;
        default: 
          ParcelReader.skipField(parcel, header);
          break;
      }
    }
    // Confirms that reading stopped at the end offset taken from the object header.
    ParcelReader.ensureAtEnd(parcel, end);
    return new ParcelableBinderOptions(enabled, interfaceBinder, callbackBinder);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ParcelableBinderOptions[size];
  }
}
