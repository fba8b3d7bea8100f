/*
 * Marshals each GoogleCertificatesApi call into a Parcel, sends it over the binder under a fixed
 * transaction code, and reads the answer from the reply. Every method keeps the same order: obtain
 * a data parcel, write arguments, call transactAndReadException, read the result, then recycle the
 * reply.
 */
package app.certificates;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import binder.ParcelCodec;

import com.google.android.gms.common.t_2;
import com.google.android.gms.common.v_2;
import com.google.android.gms.common.x_2;

import dynamic.WrappedObject;

// Client-side proxy that forwards calls to the remote IGoogleCertificatesApi binder by transaction code.
public final class GoogleCertificatesApiProxy extends BaseProxy implements GoogleCertificatesApi {
    GoogleCertificatesApiProxy(IBinder iBinder) {
        // This descriptor must be the same string GoogleCertificatesApiStub passes and queries
        // for.
        super(iBinder, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }

    @Override
    public final boolean checkCertificate(x_2 query, WrappedObject wrapper) throws RemoteException {
        Parcel data = obtainData();
        ParcelCodec.writeParcelable(data, query);
        ParcelCodec.writeStrongInterface(data, wrapper);
        // Codes 5 to 8 select the remote method; arguments must be written in the order the
        // service reads them for that code.
        Parcel reply = transactAndReadException(5, data);
        boolean result = ParcelCodec.readBoolean(reply);
        // Recycled only after the result is read; if reading throws, the reply is not recycled.
        reply.recycle();
        return result;
    }

    @Override
    public final v_2 getCertificateDetails(t_2 request) throws RemoteException {
        Parcel data = obtainData();
        ParcelCodec.writeParcelable(data, request);
        Parcel reply = transactAndReadException(8, data);
        // The result object is rebuilt from the reply through v_2.CREATOR before the reply is
        // recycled.
        v_2 response = ParcelCodec.createParcelable(reply, v_2.CREATOR);
        reply.recycle();
        return response;
    }

    @Override
    public final boolean isVerified() throws RemoteException {
        // No arguments, so the fresh data parcel goes straight into the transaction.
        Parcel reply = transactAndReadException(7, obtainData());
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final v_2 getCertificateResult(t_2 request) throws RemoteException {
        Parcel data = obtainData();
        ParcelCodec.writeParcelable(data, request);
        Parcel reply = transactAndReadException(6, data);
        v_2 response = ParcelCodec.createParcelable(reply, v_2.CREATOR);
        reply.recycle();
        return response;
    }
}
