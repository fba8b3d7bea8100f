/*
 * Checks, off the main thread, whether the device's ad id is marked fake for debug logging by
 * binding to the services app's ad id service and making one binder call.
 * isAdIdFakeForDebugLogging resolves the service intent, binds it, and waits up to 10 s for the
 * connection callback to pass the binder through a one-slot queue. It then hands the binder to
 * Proxy, which sends transaction code 1 under DESCRIPTOR and reads back a boolean. Once
 * bindService has succeeded, the binding is released whether the call returns or fails.
 */
package app.adid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import app.availability.ServiceUnavailableException;

import binder.BaseProxy;
import binder.ParcelCodec;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks the services app's ad id service whether the device's ad id is a fake one kept for debug
 * logging. Blocks until the service answers, so never on the main thread.
 */
public final class AdIdChecker {
    static final String SERVICES_PACKAGE = "com.google.android.gms";
    static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * The transaction code Proxy sends; it only means something together with DESCRIPTOR, which is
     * passed to BaseProxy with the remote binder.
     */
    static final int CODE_IS_FAKE_FOR_DEBUG_LOGGING = 1;

    private AdIdChecker() {
    }

    public static boolean isAdIdFakeForDebugLogging(Context context) throws IOException, ServiceUnavailableException {
        // The connection callback arrives on the main thread, so a main-thread caller blocked in
        // poll below could never receive the binder.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICES_PACKAGE);
        // 1: the services app (or its ad id service) is missing.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            throw new ServiceUnavailableException(1);
        }
        // Capacity 1 holds the single binder; offer drops any later binder instead of blocking the
        // callback.
        BlockingQueue<IBinder> bound = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A null binder is never queued, so the poll below waits the full 10 s and then
                // fails with an IOException.
                if (service != null) {
                    bound.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // When bindService returns false, nothing was bound, so the unbind in the finally block is
        // not reached.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Connection failure");
        }
        try {
            // A null result means no binder arrived within 10 s.
            IBinder binder = bound.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Timed out waiting for the service connection");
            }
            return new Proxy(binder).isFakeForDebugLogging();
        } catch (InterruptedException | RemoteException e) {
            throw new IOException("Ad id service call failed", e);
        } finally {
            // Unbinds after the boolean is read or after any failure, so the service binding never
            // outlives the call.
            context.unbindService(connection);
        }
    }

    private static final class Proxy extends BaseProxy {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        boolean isFakeForDebugLogging() throws RemoteException {
            Parcel reply = transactAndReadException(CODE_IS_FAKE_FOR_DEBUG_LOGGING, obtainData());
            boolean fake = ParcelCodec.readBoolean(reply);
            // The boolean is taken from the reply before recycle returns the Parcel to the pool.
            reply.recycle();
            return fake;
        }
    }
}
