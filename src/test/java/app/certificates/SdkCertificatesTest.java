/*
 * Runs the certificate API's binder proxy against a local Binder that plays the remote side.
 * GoogleCertificatesApiStub.asInterface wraps a foreign binder in GoogleCertificatesApiProxy. Each
 * proxy method writes the interface token and its arguments, transacts a code and reads the reply,
 * while Remote decodes the same layout, so a wrong order or code shows up as a wrong answer or a
 * failed transact. asInterface returns null for null, and returns a local stub as the same object.
 */
package app.certificates;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;
import binder.ParcelCodec;
import com.google.android.gms.common.t_2;
import com.google.android.gms.common.v_2;
import com.google.android.gms.common.x_2;
import dynamic.WrappedObject;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkCertificatesTest {
    /**
     * Must equal the token the proxy writes, since enforceInterface checks it before any argument
     * is read.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.common.internal.IGoogleCertificatesApi";

    /** The remote side: checks the token, records each call and answers from its arguments. */
    static final class Remote extends Binder {
        final List<String> calls = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(DESCRIPTOR);
            // The reply begins with the no-exception header that the proxy reads before any
            // result.
            reply.writeNoException();
            switch (code) {
                // Code 5 carries an x_2 followed by a strong binder; the answer echoes its
                // allowTestKeys field, so pkg.a gives true and pkg.b false.
                case 5: {
                    x_2 query = ParcelCodec.createParcelable(data, x_2.CREATOR);
                    Object context = WrappedObject.unwrap(data.readStrongBinder());
                    calls.add("check " + query.callingPackage + " " + context);
                    reply.writeInt(query.allowTestKeys ? 1 : 0);
                    return true;
                }
                case 6:
                // Codes 6 and 8 share one layout; the v_2 answer is true only for 6 and its
                // message names the code, which shows which proxy method used which code.
                case 8: {
                    t_2 request = ParcelCodec.createParcelable(data, t_2.CREATOR);
                    calls.add(code + " " + request.callingPackage);
                    ParcelCodec.writeParcelable(reply, new v_2(code == 6, "code " + code));
                    return true;
                }
                case 7:
                    calls.add("verified");
                    reply.writeInt(1);
                    return true;
                // Returning false here makes Binder.transact report the unknown code as failed.
                default:
                    return false;
            }
        }
    }

    @Test
    public void proxyCallsTransactTheirCodesOverTheBinder() throws Exception {
        Remote remote = new Remote();
        GoogleCertificatesApi api = GoogleCertificatesApiStub.asInterface(remote);
        assertTrue(api instanceof GoogleCertificatesApiProxy);
        assertSame(remote, api.asBinder());

        assertTrue(api.checkCertificate(new x_2("pkg.a", true), new WrappedObject("ctx")));
        // A null wrapper crosses as a null binder, and the record reads "check pkg.b null".
        assertFalse(api.checkCertificate(new x_2("pkg.b", false), null));
        assertTrue(api.isVerified());
        v_2 result = api.getCertificateResult(new t_2("pkg.c"));
        assertTrue(result.result);
        assertEquals("code 6", result.errorMessage);
        v_2 details = api.getCertificateDetails(new t_2("pkg.d"));
        assertFalse(details.result);
        assertEquals("code 8", details.errorMessage);
        // The recorded order matches the call order, one entry per proxy call.
        assertEquals(List.of("check pkg.a ctx", "check pkg.b null", "verified", "6 pkg.c", "8 pkg.d"), remote.calls);

        assertNull(GoogleCertificatesApiStub.asInterface(null));
        // An anonymous stub is local, so asInterface hands it back unchanged.
        GoogleCertificatesApiStub local = new GoogleCertificatesApiStub() {
            public boolean checkCertificate(x_2 query, WrappedObject wrapper) { return false; }
            public v_2 getCertificateDetails(t_2 request) { return null; }
            public boolean isVerified() { return false; }
            public v_2 getCertificateResult(t_2 request) { return null; }
        };
        assertSame(local, GoogleCertificatesApiStub.asInterface(local));
    }
}
