/*
 * Parses ParcelWriter's layout straight from the parcel's current position. The intended order is:
 * readObjectHeader for the end, then per field readFieldHeader, dispatch on getFieldId (skipField
 * for unknown ids), then ensureAtEnd. Malformed data throws ParcelFormatException, which is
 * unchecked.
 */
package parcel;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Reads what ParcelWriter writes: readObjectHeader gives the end of the object, then each field is
 * a header (readFieldHeader, getFieldId) and a value of the size the header tells.
 */
public final class ParcelReader {

    private ParcelReader() {
    }

    public static int readFieldHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    private static int readSize(Parcel parcel, int header) {
        // An all-ones high half marks a long header: the size is the next int, as beginField
        // writes it.
        if ((header & 0xFFFF0000) == 0xFFFF0000) {
            return parcel.readInt();
        }
        // Otherwise the high half is the size: header 0x00040007 gives size 4 for field 7. The
        // mask is needed because >> keeps the sign bit.
        return (header >> 16) & 0xFFFF;
    }

    /** Returns the position where the object ends. */
    public static int readObjectHeader(Parcel parcel) {
        int header = readFieldHeader(parcel);
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        // Both header and size are consumed before the id check, so on a mismatch the position has
        // already moved.
        if (getFieldId(header) != ParcelWriter.OBJECT_ID) {
            throw new ParcelFormatException("Expected object header, got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        // end < start catches int overflow from a huge size; end > dataSize catches a size running
        // past the data.
        if (end < start || end > parcel.dataSize()) {
            throw new ParcelFormatException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    public static IBinder readBinder(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        // A zero-size field, as written for a null binder with writeNull, reads as null and
        // consumes nothing more.
        if (size == 0) {
            return null;
        }
        IBinder binder = parcel.readStrongBinder();
        // Jumps to the field's declared end so any extra bytes inside it are passed over.
        parcel.setDataPosition(start + size);
        return binder;
    }

    public static void skipField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /** The fields must have ended exactly where the object header said. */
    public static void ensureAtEnd(Parcel parcel, int end) {
        // Stopping short also throws, so every field up to end must be read or skipped.
        if (parcel.dataPosition() != end) {
            throw new ParcelFormatException("Overread allowed size end=" + end);
        }
    }

    private static void checkSize(Parcel parcel, int header, int expected) {
        int size = readSize(parcel, header);
        if (size != expected) {
            throw new ParcelFormatException("Expected size " + expected + " got " + size + " (0x" + Integer.toHexString(size) + ")");
        }
    }

    public static final class ParcelFormatException extends RuntimeException {
        public ParcelFormatException(String message) {
            super(message);
        }
    }
}
