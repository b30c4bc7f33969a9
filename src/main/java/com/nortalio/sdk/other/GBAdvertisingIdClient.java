/*
 * Reads the advertising id by binding to the Google Play services advertising-id service and
 * making one raw binder call on it. The calling thread blocks on a latch until onServiceConnected
 * hands over the binder. It then sends the request parcel and reads the id from the reply. The
 * finally block frees both parcels and unbinds, whether the id was read or not.
 */
package com.nortalio.sdk.other;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services' advertising-id service for the phone's advertising id. The call
 * waits (10 s at most) for the service, so GBSdkAPI.init makes it on a thread of its own.
 */
public class GBAdvertisingIdClient {

    /**
     * Holds only the id string read from the service's reply.
     */
    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // A one-element array lets the anonymous connection, which can capture only final locals,
        // hand the binder back.
        final IBinder[] service = new IBinder[1];
        final CountDownLatch bound = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = binder;
                bound.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // bindService returns false when no matching service exists, for example without Play
        // services. The method then throws before any parcel is obtained.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new Exception("no advertising id service on this phone");
        }
        Parcel request = Parcel.obtain();
        Parcel answer = Parcel.obtain();
        try {
            // Gives up after 10 s without a connection; the finally block still unbinds.
            if (!bound.await(10, TimeUnit.SECONDS) || service[0] == null) {
                throw new Exception("the advertising id service did not connect");
            }
            // The service's first call returns the id.
            request.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            service[0].transact(IBinder.FIRST_CALL_TRANSACTION, request, answer, 0);
            // Rethrows an exception the service wrote into the reply, before the id string is
            // read.
            answer.readException();
            return new AdInfo(answer.readString());
        } finally {
            request.recycle();
            answer.recycle();
            context.unbindService(connection);
        }
    }
}
