/*
 * Follows the same client-side proxy pattern as ActionCallback under its own descriptor. onReceive
 * parcels one optional result code and onRequest parcels none, and both go out as one-way
 * transactions with codes 1 and 2.
 */
package app.dpp.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zennolor.asc.cse.lch.welleza.dto.DppResultCode;

public interface PointModelCallback extends IInterface {
    void onReceive(DppResultCode dppResultCode) throws RemoteException;
    void onRequest() throws RemoteException;

    public abstract class Stub extends Binder implements PointModelCallback {
        public static PointModelCallback getDefaultImpl() {
            return Proxy.instance;
        }

        /**
         * Only an object that both answers to this descriptor locally and implements
         * PointModelCallback is returned directly; a local object of another type still gets
         * wrapped in Proxy.
         */
        public static PointModelCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.zennolor.asc.cse.lch.welleza.IDppReceiveListener");
            if (iin != null && (iin instanceof PointModelCallback)) {
                return (PointModelCallback) iin;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements PointModelCallback {
            private IBinder remote;
            public static PointModelCallback instance;


            Proxy(IBinder remote) {
                this.remote = remote;
            }

            
            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public void onReceive(DppResultCode code) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zennolor.asc.cse.lch.welleza.IDppReceiveListener");
                    // Presence flag 1 is followed by the parcelled result code; a null code is
                    // sent as a lone 0.
                    if (code != null) {
                        data.writeInt(1);
                        code.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flag 1 makes the transaction one-way, so no reply parcel is passed and an
                    // exception thrown on the remote side never reaches this caller.
                    if (remote.transact(1, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }


                    if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onReceive(code);
                    }
                } finally {
                    // Recycling in finally returns the pooled Parcel even when transact throws
                    // RemoteException.
                    data.recycle();
                }
            }

            @Override
            public void onRequest() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zennolor.asc.cse.lch.welleza.IDppReceiveListener");

                    if (remote.transact(2, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }

                    if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRequest();
                    }
                } finally {
                    data.recycle();
                }
            }

        }
    }
}
