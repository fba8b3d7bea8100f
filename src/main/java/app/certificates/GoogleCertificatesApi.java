/*
 * Declares the four remote calls of the certificates binder interface: a boolean check on a query
 * with a wrapped object, a verification flag, and two calls mapping a request to a result.
 */
package app.certificates;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.t_2;
import com.google.android.gms.common.v_2;
import com.google.android.gms.common.x_2;

import dynamic.WrappedObject;

public interface GoogleCertificatesApi extends IInterface {
    boolean checkCertificate(x_2 query, WrappedObject wrapper) throws RemoteException;

    v_2 getCertificateDetails(t_2 request) throws RemoteException;

    boolean isVerified() throws RemoteException;

    v_2 getCertificateResult(t_2 request) throws RemoteException;
}
