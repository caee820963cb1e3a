/*
 * Binder interface with no calls beyond asBinder. asInterface returns null for a null binder;
 * otherwise it returns the binder's local object when queryLocalInterface finds one of this type
 * for the descriptor string, and else a proxy that wraps the binder.
 */
package app.dpp.voiceinteraction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface DppBtServiceListener extends IInterface {
    abstract class DppBtServiceListenerStub extends Binder implements DppBtServiceListener {
        /**
         * Proxy for a binder that has no matching local object; it only stores the binder and
         * returns it from asBinder.
         */
        private static class DppBtServiceListenerProxy implements DppBtServiceListener {
            private IBinder remote;

            DppBtServiceListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }

        public static DppBtServiceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.zennolor.asc.cse.lch.welleza.voiceinteraction.IDppVoiceInteractionBtServiceListener");
            if (iin == null || !(iin instanceof DppBtServiceListener)) {
                return new DppBtServiceListenerProxy(obj);
            }
            return (DppBtServiceListener) iin;
        }
    }

}
