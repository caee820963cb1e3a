/*
 * Defines a one-way Binder interface that reports the progress of a file send: per-chunk counts,
 * an error together with the remaining count, and completion. It includes asInterface and a Proxy
 * for remote delivery. Every Proxy call passes flag 1, IBinder.FLAG_ONEWAY, and no reply parcel.
 * Each call therefore returns once it is dispatched, without waiting for the receiver or seeing
 * any exception the receiver throws.
 */
package app.dpp.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zennolor.asc.cse.lch.welleza.data.TransferErrorCode;

public interface AlbumService extends IInterface {
    /**
     * Sent as transaction 1; sent is written before remaining.
     */
    void onChunkSent(int sent, int remaining) throws RemoteException;

    /**
     * Sent as transaction 2; the error carries a presence flag and may be null, and remaining
     * follows as a plain int.
     */
    void onSendError(TransferErrorCode error, int remaining) throws RemoteException;

    /**
     * Sent as transaction 3 with no arguments.
     */
    void onSendComplete() throws RemoteException;

    public static abstract class Stub extends Binder implements AlbumService {
        private static final String DESCRIPTOR = "com.zennolor.asc.cse.lch.welleza.IDppFileSendListener";

        /**
         * A null binder gives null, and a local AlbumService is returned directly; otherwise a
         * Proxy wraps the binder.
         */
        public static AlbumService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && (localInterface instanceof AlbumService)) {
                return (AlbumService) localInterface;
            }
            return new Proxy(iBinder);
        }

        private static class Proxy implements AlbumService {
            /**
             * Fallback used when transact returns false, read through Stub.getDefaultImpl.
             */
            public static AlbumService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // app.dpp.client.AlbumService
            public void onChunkSent(int sent, int remaining) throws RemoteException {
                Parcel request = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeInt(sent);
                    request.writeInt(remaining);
                    // The reply is null because a one-way call gets none; the default
                    // implementation still runs when transact returns false and one is set.
                    if (!this.mRemote.transact(1, request, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onChunkSent(sent, remaining);
                    }
                } finally {
                    // Only the request is recycled, since no reply parcel is ever obtained.
                    request.recycle();
                }
            }

            @Override // app.dpp.client.AlbumService
            public void onSendError(TransferErrorCode error, int remaining) throws RemoteException {
                Parcel request = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (error != null) {
                        request.writeInt(1);
                        error.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    request.writeInt(remaining);
                    if (!this.mRemote.transact(2, request, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSendError(error, remaining);
                    }
                } finally {
                    request.recycle();
                }
            }

            @Override // app.dpp.client.AlbumService
            public void onSendComplete() throws RemoteException {
                Parcel request = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(3, request, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSendComplete();
                    }
                } finally {
                    request.recycle();
                }
            }
        }

        public static AlbumService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
