/*
 * Robolectric tests for the SDK's parcel handling and its native-ad options builder. The first two
 * tests write objects into a Parcel and read them back through their CREATORs, checking that flags
 * and binder references survive, that unknown field ids are skipped and that a header shorter than
 * its fields is rejected. The third checks the builder's defaults and set values.
 */
package ads.nativead;

import static org.junit.Assert.*;

import admedia.VideoConfig;
import android.os.Binder;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import parcel.ParcelReader;
import parcel.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class SdkParcelTest {

    /**
     * The size check fails the test if the creator leaves any written bytes unread.
     */
    private static <T> T roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Reading starts at the cursor, so without rewinding the creator would start at the end of
        // the data.
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return read;
    }

    @Test
    public void optionsRoundTripKeepFlagsAndBinders() {
        Binder binder = new Binder();
        ParcelableOptions options = roundTrip(new ParcelableOptions(true, binder), ParcelableOptions.CREATOR);
        assertTrue(options.isEnabled());
        // assertSame shows that the same binder object came back, which holds within one process.
        assertSame(binder, options.getBinderInterface().asBinder());

        Binder iface = new Binder();
        Binder callback = new Binder();
        ParcelableBinderOptions both = roundTrip(new ParcelableBinderOptions(true, iface, callback), ParcelableBinderOptions.CREATOR);
        assertTrue(both.isEnabled());
        assertSame(iface, both.getInterfaceBinder().asBinder());
        assertSame(callback, both.getCallbackBinder().asBinder());

        // Null binders must read back as null, and false as false.
        ParcelableBinderOptions none = roundTrip(new ParcelableBinderOptions(false, null, null), ParcelableBinderOptions.CREATOR);
        assertFalse(none.isEnabled());
        assertNull(none.getInterfaceBinder());
        assertNull(none.getCallbackBinder());
    }

    @Test
    public void unknownFieldsAreSkippedAndOverreadRejected() {
        Parcel parcel = Parcel.obtain();
        // ParcelableOptions does not read ids 7 and 9, so its binder stays null; the true value
        // under id 1 is what makes isEnabled true.
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeBoolean(parcel, 7, false);
        ParcelWriter.writeBinder(parcel, 9, new Binder(), false);
        ParcelWriter.writeBoolean(parcel, 1, true);
        ParcelWriter.finishObject(parcel, start);
        // The trailing int checks that reading stops exactly at the object's end, so the next read
        // gets 42.
        parcel.writeInt(42);
        parcel.setDataPosition(0);
        ParcelableOptions read = ParcelableOptions.CREATOR.createFromParcel(parcel);
        assertTrue(read.isEnabled());
        assertNull(read.getBinderInterface());
        assertEquals(42, parcel.readInt());

        // An object header claiming fewer bytes than its fields take.
        parcel.setDataPosition(0);
        parcel.writeInt(0xFFFF0000 | ParcelWriter.OBJECT_ID);
        parcel.writeInt(2);
        parcel.setDataPosition(0);
        // The reader must throw rather than read past the declared end.
        assertThrows(ParcelReader.ParcelFormatException.class, () -> ParcelableOptions.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void nativeAdOptionsBuilderDefaultsAndValues() {
        NativeAdOptions.Builder builder = new NativeAdOptions.Builder();
        NativeAdOptions defaults = builder.build();
        // These are the values build() gives when no setter is called; a change to the builder's
        // defaults fails here.
        assertEquals(-1, defaults.getImageOrientation());
        assertEquals(0, defaults.getAdChoicesPlacement());
        assertEquals(1, defaults.getMediaAspectRatio());
        assertFalse(defaults.isStartMuted() || defaults.isRequestMultipleImages() || defaults.isReturnUrlsForImageAssets());
        assertNull(defaults.getVideoOptions());

        VideoConfig video = new VideoConfig(true);
        NativeAdOptions set = builder.setMediaAspectRatio(3).setImageOrientation(2).setAdChoicesPlacement(1)
                .setStartMuted(true).setRequestMultipleImages(true).setReturnUrlsForImageAssets(true)
                .setVideoOptions(video).build();
        assertEquals(3, set.getMediaAspectRatio());
        assertEquals(2, set.getImageOrientation());
        assertEquals(1, set.getAdChoicesPlacement());
        assertTrue(set.isStartMuted() && set.isRequestMultipleImages() && set.isReturnUrlsForImageAssets());
        assertSame(video, set.getVideoOptions());
        // Re-checking the first result shows that later setter calls on the same builder did not
        // alter an options object built earlier.
        assertEquals(1, defaults.getMediaAspectRatio());
    }
}
