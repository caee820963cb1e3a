/*
 * Binder interface for remote-control events that holds both halves of the channel. Stub unpacks
 * incoming transactions and calls onRemoteEvent, and Proxy sends the same call to a remote binder
 * and waits for its reply. RemoteControlSession registers a Stub subclass with the service as its
 * event receiver.
 */
package app.welleza.remotecontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteControlError;

public interface EventCallback extends IInterface {

    abstract class Stub extends Binder implements EventCallback {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onRemoteEvent: {
                    // Rejects a parcel whose leading interface token does not match the descriptor
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    AudioSource arg0;
                    // Arguments are read in the order the proxy wrote them, source then error,
                    // each behind a presence flag.
                    if (data.readInt() != 0) {
                        arg0 = AudioSource.CREATOR.createFromParcel(data);
                    } else {
                        arg0 = null;
                    }
                    RemoteControlError arg1;
                    if (data.readInt() != 0) {
                        arg1 = RemoteControlError.CREATOR.createFromParcel(data);
                    } else {
                        arg1 = null;
                    }
                    this.onRemoteEvent(arg0, arg1);
                    // Writes a success status so the caller's readException finds nothing to
                    // rethrow.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final String DESCRIPTOR = "com.zennolor.asc.cse.lch.welleza.remotecontrol.IDppRemoteControlBtServiceListener";
        static final int TRANSACTION_onRemoteEvent = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * Null in gives null; a same-process Stub is returned directly, and anything else is
         * wrapped in a Proxy.
         */
        public static EventCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof EventCallback)) {
                return (EventCallback) iin;
            }
            return new Proxy(obj);
        }

        public static EventCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements EventCallback {
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public static EventCallback sDefaultImpl;
            private IBinder mRemote;

            public IBinder asBinder() {
                return mRemote;
            }


            public void onRemoteEvent(AudioSource source, RemoteControlError error) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                // Unlike the one-way callbacks, this call takes a reply parcel because the remote
                // side writes a status into it.
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((source != null)) {
                        _data.writeInt(1);
                        source.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((error != null)) {
                        _data.writeInt(1);
                        error.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a synchronous call that blocks until the remote
                    // onRemoteEvent returns.
                    boolean _status = this.mRemote.transact(TRANSACTION_onRemoteEvent, _data, _reply, 0);
                    // The default implementation runs only when transact reports failure and one
                    // has been set.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRemoteEvent(source, error);
                        return;
                    }
                    // Rethrows any exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both pooled parcels are recycled on every path, including the early return
                    // above.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onRemoteEvent(AudioSource source, RemoteControlError error) throws RemoteException;
}
