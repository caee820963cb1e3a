/*
 * Defines a Binder interface for the receiving side of a file transfer: chunk and error notices, a
 * received-count query, and a data offer that returns an accepted flag, along with the asInterface
 * lookup and a Proxy that marshals each call. Every Proxy call is synchronous. It writes the
 * interface token and arguments, waits for the reply, and rethrows any exception recorded there;
 * the two methods that return values then read the result. If the remote side does not handle a
 * code and a default implementation is set, the call goes to that implementation instead.
 */
package app.dpp.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zennolor.asc.cse.lch.welleza.data.TransferErrorCode;

public interface ServiceListener extends IInterface {
    /**
     * Sent as transaction 5; only the chunk id is written.
     */
    void acknowledgeChunk(int chunkId) throws RemoteException;

    /**
     * Sent as transaction 1; the file id is written before the chunk id.
     */
    void onChunkReceived(int fileId, int chunkId) throws RemoteException;

    /**
     * Sent as transaction 2; the error carries a presence flag and may be null, and the file id
     * follows it unflagged.
     */
    void onReceiveError(TransferErrorCode error, int fileId) throws RemoteException;

    /**
     * Sent as transaction 3; the count comes back as an int in the reply.
     */
    int getReceivedCount() throws RemoteException;

    /**
     * Sent as transaction 4; returns true when the reply int is nonzero.
     */
    boolean offerData(int fileId, byte[] data) throws RemoteException;

    public static abstract class Stub extends Binder implements ServiceListener {
        private static final String DESCRIPTOR = "com.zennolor.asc.cse.lch.welleza.IDppFileReceiveListener";

        /**
         * A null binder gives null, and a local ServiceListener found under the descriptor is
         * returned directly; otherwise a Proxy wraps the binder.
         */
        public static ServiceListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && (localInterface instanceof ServiceListener)) {
                return (ServiceListener) localInterface;
            }
            return new Proxy(iBinder);
        }

        private static class Proxy implements ServiceListener {
            /**
             * Fallback used by every Proxy method when transact returns false, read through
             * Stub.getDefaultImpl.
             */
            public static ServiceListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // app.dpp.client.ServiceListener
            public void onChunkReceived(int fileId, int chunkId) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeInt(fileId);
                    request.writeInt(chunkId);
                    if (!this.mRemote.transact(1, request, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onChunkReceived(fileId, chunkId);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override // app.dpp.client.ServiceListener
            public void onReceiveError(TransferErrorCode error, int fileId) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (error != null) {
                        request.writeInt(1);
                        error.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    request.writeInt(fileId);
                    if (!this.mRemote.transact(2, request, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onReceiveError(error, fileId);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override // app.dpp.client.ServiceListener
            public int getReceivedCount() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(3, request, reply, 0) && Stub.getDefaultImpl() != null) {
                        // With the fallback, the count comes from the default implementation and
                        // the reply parcel is never read.
                        return Stub.getDefaultImpl().getReceivedCount();
                    }
                    // readException must come before readInt because the receiver writes the
                    // exception header ahead of the result; reading in the other order would take
                    // the header for the count.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override // app.dpp.client.ServiceListener
            public boolean offerData(int fileId, byte[] data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean accepted = false;
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeInt(fileId);
                    // writeByteArray writes the length before the bytes and writes a null array as
                    // length -1, so the receiver can tell a null array from an empty one.
                    request.writeByteArray(data);
                    if (!this.mRemote.transact(4, request, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().offerData(fileId, data);
                    }
                    reply.readException();
                    // Any nonzero reply int counts as acceptance; if readException throws, the
                    // method throws and no value is returned.
                    if (reply.readInt() != 0) {
                        accepted = true;
                    }
                    return accepted;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override // app.dpp.client.ServiceListener
            public void acknowledgeChunk(int chunkId) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeInt(chunkId);
                    if (!this.mRemote.transact(5, request, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().acknowledgeChunk(chunkId);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }

        public static ServiceListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
