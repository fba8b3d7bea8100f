package parcel;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Writes objects as a header (id OBJECT_ID and the byte size) followed by fields. Each field starts
 * with one int: the field id in the low 16 bits and the byte size in the high 16 bits, or 0xFFFF
 * there and the size in the next int. Readers skip ids they don't know by that size.
 */
public final class ParcelWriter {
    public static final int OBJECT_ID = 0x4F45;

    private ParcelWriter() {
    }

    /** Returns where the object's content starts, for finishObject. */
    public static int beginObject(Parcel parcel) {
        return beginField(parcel, OBJECT_ID);
    }

    public static void finishObject(Parcel parcel, int start) {
        finishField(parcel, start);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    /** A null binder writes nothing, or an empty field when writeNull is set. */
    public static void writeBinder(Parcel parcel, int id, IBinder binder, boolean writeNull) {
        if (binder == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeStrongBinder(binder);
        finishField(parcel, start);
    }

    // Short header: the size fits in the high 16 bits.
    private static void writeHeader(Parcel parcel, int id, int size) {
        parcel.writeInt((size << 16) | id);
    }

    // The size is not known yet: a long header with a 0 size, filled in by finishField.
    private static int beginField(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finishField(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
