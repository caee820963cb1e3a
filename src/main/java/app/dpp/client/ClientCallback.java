/*
 * Defines a Binder callback contract for connection, negotiation, session, touch, key, output and
 * driving events, along with the receiving stub and the sending proxy that carry those calls
 * between processes. A caller gets a ClientCallback from asInterface. A binder in the same process
 * is returned as is, and a remote one is wrapped in Proxy. Proxy packs each call's arguments into
 * a Parcel under a numbered transaction. onTransact in the receiving DppServiceCallback unpacks
 * them in the same order and invokes the matching abstract method. Both sides must agree on the
 * descriptor, on the code for each method, and on the order and presence flags of every argument.
 */
package app.dpp.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.data.DppCustomCmdWrapper;
import com.zennolor.asc.cse.lch.welleza.data.DrivingStatus;
import com.zennolor.asc.cse.lch.welleza.data.KeyState;
import com.zennolor.asc.cse.lch.welleza.data.KeyType;
import com.zennolor.asc.cse.lch.welleza.data.NegotiationState;
import com.zennolor.asc.cse.lch.welleza.data.OutputState;
import com.zennolor.asc.cse.lch.welleza.dto.DppNaviInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppTouchEvent;

/**
 * Every method here is synchronous across processes: Proxy sends with flags 0, waits for the reply
 * and rethrows any exception the receiver recorded in it.
 */
public interface ClientCallback extends IInterface {
    /**
     * Sent as transaction 5; a null wrapper travels as a lone 0 flag and reaches the receiver as
     * null.
     */
    void onCustomCommand(DppCustomCmdWrapper wrapper) throws RemoteException;

    /**
     * Sent as transaction 1; each argument has its own presence flag, so either one may be null
     * independently of the other.
     */
    void onConnectionStateChanged(ConnectionState state, ConnectionErrorCode code) throws RemoteException;

    /**
     * Sent as transaction 8; result is written as a bare int between the two flagged objects, so
     * it can't be null and its position in the parcel is fixed.
     */
    void onNegotiationResult(NegotiationState state, int result, DppNaviInfo naviInfo) throws RemoteException;

    /**
     * Sent as transaction 4, with the event behind a presence flag.
     */
    void onTouchEvent(DppTouchEvent event) throws RemoteException;

    /**
     * Sent as transaction 7; the three states are written and read in left, right, rear order, and
     * that order is the only thing that tells them apart on the wire.
     */
    void onOutputStates(OutputState left, OutputState right, OutputState rear) throws RemoteException;

    /**
     * Sent as transaction 9, with the status behind a presence flag.
     */
    void onDrivingStatusChanged(DrivingStatus state) throws RemoteException;

    /**
     * Sent as transaction 3 with no arguments, only the interface token.
     */
    void onSessionStarted() throws RemoteException;

    /**
     * Sent as transaction 2 with no arguments, only the interface token.
     */
    void onSessionEnded() throws RemoteException;

    /**
     * Sent as transaction 6; type is written before state, and each may be null.
     */
    void onKeyStateChanged(KeyType type, KeyState state) throws RemoteException;

    /**
     * Receiving side: subclasses implement the callback methods, and this class turns incoming
     * transactions into calls on them.
     */
    public static abstract class DppServiceCallback extends Binder implements ClientCallback {
        /**
         * Interface token written first by every Proxy call and checked by enforceInterface here;
         * it is also the key asInterface uses to find a local implementation, so changing it on
         * one side only breaks both the check and the lookup.
         */
        private static final String DESCRIPTOR = "com.zennolor.asc.cse.lch.welleza.IDppConnectionListener";

        /**
         * Registering this object under the descriptor is what lets queryLocalInterface in
         * asInterface hand it back directly to callers in the same process.
         */
        public DppServiceCallback() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object when queryLocalInterface finds one
         * that implements ClientCallback; otherwise it returns a new Proxy, so in-process callers
         * skip parceling while remote callers go through transact.
         */
        public static ClientCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && (localInterface instanceof ClientCallback)) {
                return (ClientCallback) localInterface;
            }
            return new Proxy(iBinder);
        }

        /**
         * Returns the fallback that every Proxy method uses when transact reports the code as
         * unhandled; while it is null, the Proxy goes on to readException instead.
         */
        public static ClientCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * A stub is its own binder, so it returns itself, whereas Proxy returns the remote handle.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Handles one incoming call: it checks the interface token, reads each argument in the
         * exact order the Proxy wrote it, calls the subclass method, then writes the no-exception
         * header so the caller's readException returns normally. It returns true for codes 1 to 9.
         */
        @Override // android.os.Binder
        public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
            KeyState keyState;
            DppNaviInfo dppNaviInfo;
            NegotiationState negotiationState;
            DrivingStatus drivingStatus;
            OutputState outputState2;
            OutputState outputState3;
            DppCustomCmdWrapper dppCustomCmdWrapper;
            DppTouchEvent dppTouchEvent;
            ConnectionErrorCode connectionErrorCode;
            ConnectionState connectionState = null;
            // The framework's descriptor query is answered before any enforceInterface check,
            // because it carries no token.
            if (transactionCode == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (transactionCode) {
                case 1:
                    // enforceInterface consumes the token the Proxy wrote first and throws if it
                    // doesn't match, which leaves the read position at the first argument.
                    data.enforceInterface(DESCRIPTOR);
                    // Each object is preceded by an int flag: nonzero means a parcelled value
                    // follows, and zero means the caller passed null and nothing follows. Skipping
                    // a flag read would shift every later read.
                    if (data.readInt() != 0) {
                        connectionState = ConnectionState.CREATOR.createFromParcel(data);
                    } else {
                        connectionState = null;
                    }
                    if (data.readInt() != 0) {
                        connectionErrorCode = ConnectionErrorCode.CREATOR.createFromParcel(data);
                    } else {
                        connectionErrorCode = null;
                    }
                    // Example: a proxy call with a non-null state and a null code writes 1, the
                    // state, then 0. This case reads the state, sees the 0 and passes null as the
                    // code.
                    onConnectionStateChanged(connectionState, connectionErrorCode);
                    // Reached only if the callback returns normally; an exception thrown by the
                    // callback skips this header write.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Code 2 ends a session and code 3 starts one, the reverse of their
                    // declaration order, so the two must stay paired with the matching Proxy
                    // methods.
                    onSessionEnded();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    onSessionStarted();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        dppTouchEvent = DppTouchEvent.CREATOR.createFromParcel(data);
                    } else {
                        dppTouchEvent = null;
                    }
                    onTouchEvent(dppTouchEvent);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        dppCustomCmdWrapper = DppCustomCmdWrapper.CREATOR.createFromParcel(data);
                    } else {
                        dppCustomCmdWrapper = null;
                    }
                    onCustomCommand(dppCustomCmdWrapper);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    // Key type is read before key state, matching the order the Proxy writes them.
                    KeyType keyType = data.readInt() != 0 ? KeyType.CREATOR.createFromParcel(data) : null;
                    if (data.readInt() != 0) {
                        keyState = KeyState.CREATOR.createFromParcel(data);
                    } else {
                        keyState = null;
                    }
                    onKeyStateChanged(keyType, keyState);
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        outputState2 = OutputState.CREATOR.createFromParcel(data);
                    } else {
                        outputState2 = null;
                    }
                    if (data.readInt() != 0) {
                        outputState3 = OutputState.CREATOR.createFromParcel(data);
                    } else {
                        outputState3 = null;
                    }
                    // The rear state is read inline as the last argument, after left and right
                    // have already been read, which keeps the left, right, rear order.
                    onOutputStates(outputState2, outputState3, data.readInt() != 0 ? OutputState.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        negotiationState = NegotiationState.CREATOR.createFromParcel(data);
                    } else {
                        negotiationState = null;
                    }
                    // The result int has no presence flag, so it is read directly between the two
                    // flagged objects.
                    int result = data.readInt();
                    if (data.readInt() != 0) {
                        dppNaviInfo = DppNaviInfo.CREATOR.createFromParcel(data);
                    } else {
                        dppNaviInfo = null;
                    }
                    onNegotiationResult(negotiationState, result, dppNaviInfo);
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        drivingStatus = DrivingStatus.CREATOR.createFromParcel(data);
                    } else {
                        drivingStatus = null;
                    }
                    onDrivingStatusChanged(drivingStatus);
                    reply.writeNoException();
                    return true;
                default:
                    // Codes other than 1 to 9 go to Binder, which returns false for codes it
                    // doesn't know; a calling Proxy sees that as transact returning false.
                    return super.onTransact(transactionCode, data, reply, flags);
            }
        }

        /**
         * Caller side, used when the callback lives in another process: each method marshals its
         * arguments, performs a synchronous transact and rethrows any exception from the reply.
         */
        private static class Proxy implements ClientCallback {
            /**
             * Shared by all Proxy instances and read through getDefaultImpl; when set, it receives
             * any call whose transaction the remote side did not handle.
             */
            public static ClientCallback sDefaultImpl;
            /**
             * Binder handle of the remote stub, fixed at construction; every call goes through it.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Each call takes two Parcels from the pool and returns them in finally, so neither
             * may be kept or used after the method ends, whether it succeeds or throws.
             */
            @Override // app.dpp.client.ClientCallback
            public void onConnectionStateChanged(ConnectionState state, ConnectionErrorCode code) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first because the receiver's enforceInterface
                    // reads it before any argument.
                    request.writeInterfaceToken(DppServiceCallback.DESCRIPTOR);
                    // Writes flag 1 then the value, or flag 0 alone, mirroring the reads in case 1
                    // of onTransact.
                    if (state != null) {
                        request.writeInt(1);
                        state.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    if (code != null) {
                        request.writeInt(1);
                        code.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    // transact returns false when the remote side did not handle code 1. Only
                    // then, and only with a default implementation set, is the call redirected
                    // locally; otherwise readException rethrows whatever the receiver reported.
                    if (!this.mRemote.transact(1, request, reply, 0) && DppServiceCallback.getDefaultImpl() != null) {
                        DppServiceCallback.getDefaultImpl().onConnectionStateChanged(state, code);
                    } else {
                        reply.readException();
                    }
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override // app.dpp.client.ClientCallback
            public void onSessionEnded() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DppServiceCallback.DESCRIPTOR);
                    // Code 2 must stay paired with case 2 in onTransact, which calls
                    // onSessionEnded.
                    if (!this.mRemote.transact(2, request, reply, 0) && DppServiceCallback.getDefaultImpl() != null) {
                        DppServiceCallback.getDefaultImpl().onSessionEnded();
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override // app.dpp.client.ClientCallback
            public void onSessionStarted() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DppServiceCallback.DESCRIPTOR);
                    // Code 3 must stay paired with case 3 in onTransact, which calls
                    // onSessionStarted.
                    if (!this.mRemote.transact(3, request, reply, 0) && DppServiceCallback.getDefaultImpl() != null) {
                        DppServiceCallback.getDefaultImpl().onSessionStarted();
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override // app.dpp.client.ClientCallback
            public void onTouchEvent(DppTouchEvent event) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DppServiceCallback.DESCRIPTOR);
                    // A null event is sent as a lone 0 flag, and case 4 passes null to the
                    // receiver.
                    if (event != null) {
                        request.writeInt(1);
                        event.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    if (!this.mRemote.transact(4, request, reply, 0) && DppServiceCallback.getDefaultImpl() != null) {
                        DppServiceCallback.getDefaultImpl().onTouchEvent(event);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override // app.dpp.client.ClientCallback
            public void onCustomCommand(DppCustomCmdWrapper wrapper) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DppServiceCallback.DESCRIPTOR);
                    if (wrapper != null) {
                        request.writeInt(1);
                        wrapper.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    // The same wrapper reference goes to the default implementation, so it sees
                    // the object itself rather than a parcelled copy.
                    if (!this.mRemote.transact(5, request, reply, 0) && DppServiceCallback.getDefaultImpl() != null) {
                        DppServiceCallback.getDefaultImpl().onCustomCommand(wrapper);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override // app.dpp.client.ClientCallback
            public void onKeyStateChanged(KeyType type, KeyState state) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DppServiceCallback.DESCRIPTOR);
                    // Type is written before state, the order in which case 6 reads them.
                    if (type != null) {
                        request.writeInt(1);
                        type.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    if (state != null) {
                        request.writeInt(1);
                        state.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    if (!this.mRemote.transact(6, request, reply, 0) && DppServiceCallback.getDefaultImpl() != null) {
                        DppServiceCallback.getDefaultImpl().onKeyStateChanged(type, state);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override // app.dpp.client.ClientCallback
            public void onOutputStates(OutputState left, OutputState right, OutputState rear) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DppServiceCallback.DESCRIPTOR);
                    // The three flagged values are written left, right, rear; reordering them here
                    // without changing case 7 would swap the outputs at the receiver.
                    if (left != null) {
                        request.writeInt(1);
                        left.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    if (right != null) {
                        request.writeInt(1);
                        right.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    if (rear != null) {
                        request.writeInt(1);
                        rear.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    if (!this.mRemote.transact(7, request, reply, 0) && DppServiceCallback.getDefaultImpl() != null) {
                        DppServiceCallback.getDefaultImpl().onOutputStates(left, right, rear);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override // app.dpp.client.ClientCallback
            public void onNegotiationResult(NegotiationState state, int result, DppNaviInfo naviInfo) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DppServiceCallback.DESCRIPTOR);
                    if (state != null) {
                        request.writeInt(1);
                        state.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    // result goes out without a presence flag, so the receiver reads it as a plain
                    // int between the two objects.
                    request.writeInt(result);
                    if (naviInfo != null) {
                        request.writeInt(1);
                        naviInfo.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    if (!this.mRemote.transact(8, request, reply, 0) && DppServiceCallback.getDefaultImpl() != null) {
                        DppServiceCallback.getDefaultImpl().onNegotiationResult(state, result, naviInfo);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override // app.dpp.client.ClientCallback
            public void onDrivingStatusChanged(DrivingStatus state) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DppServiceCallback.DESCRIPTOR);
                    if (state != null) {
                        request.writeInt(1);
                        state.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    // Code 9 must stay paired with case 9 in onTransact, which calls
                    // onDrivingStatusChanged.
                    if (!this.mRemote.transact(9, request, reply, 0) && DppServiceCallback.getDefaultImpl() != null) {
                        DppServiceCallback.getDefaultImpl().onDrivingStatusChanged(state);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }
}
