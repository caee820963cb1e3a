/*
 * Defines a one-way Binder interface for geographic point lookups: a start notice and a result
 * carrying a result code and a point, with asInterface and a Proxy. Each Proxy call sends its
 * arguments with IBinder.FLAG_ONEWAY and no reply parcel. The caller therefore never blocks on the
 * receiver and never sees its exceptions.
 */
package app.dpp.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zennolor.asc.cse.lch.welleza.dto.DppGeoPoint;
import com.zennolor.asc.cse.lch.welleza.dto.DppResultCode;

public interface StateCallback extends IInterface {
    /**
     * Sent as transaction 2 with no arguments, even though it is declared first.
     */
    void onGeoPointStart() throws RemoteException;

    /**
     * Sent as transaction 1; result and point each carry a presence flag, so either may be null.
     */
    void onGeoPointResult(DppResultCode result, DppGeoPoint geoPoint) throws RemoteException;

    public static abstract class Stub extends Binder implements StateCallback {
        private static final String DESCRIPTOR = "com.zennolor.asc.cse.lch.welleza.IDppGeoPointListener";

        /**
         * A null binder gives null, and a local StateCallback is returned directly; otherwise a
         * Proxy wraps the binder.
         */
        public static StateCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && (localInterface instanceof StateCallback)) {
                return (StateCallback) localInterface;
            }
            return new Proxy(iBinder);
        }

        private static class Proxy implements StateCallback {
            /**
             * Fallback used when transact returns false, read through Stub.getDefaultImpl.
             */
            public static StateCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // app.dpp.client.StateCallback
            public void onGeoPointResult(DppResultCode result, DppGeoPoint geoPoint) throws RemoteException {
                Parcel request = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (result != null) {
                        request.writeInt(1);
                        result.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    if (geoPoint != null) {
                        request.writeInt(1);
                        geoPoint.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    // Flag 1 makes the call one-way; the call falls back to the default
                    // implementation only when transact returns false and one is set.
                    if (!this.mRemote.transact(1, request, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGeoPointResult(result, geoPoint);
                    }
                } finally {
                    request.recycle();
                }
            }

            @Override // app.dpp.client.StateCallback
            public void onGeoPointStart() throws RemoteException {
                Parcel request = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(2, request, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGeoPointStart();
                    }
                } finally {
                    // Only the request parcel exists for one-way calls, so only it is recycled.
                    request.recycle();
                }
            }
        }

        public static StateCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
