/*
 * Defines a binder interface with two one-way calls and a client-side proxy that sends them to a
 * remote binder. Stub.asInterface returns a same-process object when one is registered and
 * otherwise wraps the binder in Proxy. Proxy's methods parcel the token and arguments, transact
 * without waiting for a reply, and fall back to the shared default implementation when transact
 * returns false.
 */
package app.dpp.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zennolor.asc.cse.lch.welleza.dto.DppPointModelsDto;
import com.zennolor.asc.cse.lch.welleza.dto.DppResultCode;

public interface ActionCallback extends IInterface {
    void onPointModels(DppResultCode dppResultCode, DppPointModelsDto dppPointModelsDto) throws RemoteException;
    void onRequest() throws RemoteException;

    public abstract class Stub extends Binder implements ActionCallback {
        public static ActionCallback getDefaultImpl() {
            return Proxy.instance;
        }

        /**
         * A null binder yields null; a local object registered under the descriptor is returned
         * as-is so calls skip parceling, and anything else is wrapped in a new Proxy.
         */
        public static ActionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.zennolor.asc.cse.lch.welleza.IDppPointModelsListener");
            if (iin != null && (iin instanceof ActionCallback)) {
                return (ActionCallback) iin;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements ActionCallback {
            private IBinder remote;
            public static ActionCallback instance;


            Proxy(IBinder remote) {
                this.remote = remote;
            }


            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public void onPointModels(DppResultCode code, DppPointModelsDto dto) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zennolor.asc.cse.lch.welleza.IDppPointModelsListener");
                    // Each nullable argument is preceded by a presence flag: 1 followed by the
                    // parcelled value, or a lone 0, so the receiving side knows whether to read an
                    // object.
                    if (code != null) {
                        data.writeInt(1);
                        code.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (dto != null) {
                        data.writeInt(1);
                        dto.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Sends transaction code 1 with no reply parcel and flag 1, the one-way flag,
                    // so the call returns without waiting for the remote side to run.
                    if (remote.transact(1, data, null, IBinder.FLAG_ONEWAY)) {
                        return;
                    }


                    // Reached only when transact reports the call was not delivered; with no
                    // default implementation set, the call is dropped.
                    if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPointModels(code, dto);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onRequest() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zennolor.asc.cse.lch.welleza.IDppPointModelsListener");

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
