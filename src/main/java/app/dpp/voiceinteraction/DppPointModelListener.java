/*
 * Binder interface with no calls beyond asBinder. asInterface returns null for a null binder;
 * otherwise it returns the binder's local object when queryLocalInterface finds one of this type
 * for the descriptor string, and else a proxy that wraps the binder.
 */
package app.dpp.voiceinteraction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface DppPointModelListener extends IInterface {
    abstract class DppPointModelListenerStub extends Binder implements DppPointModelListener {
        /**
         * Proxy for a binder that has no matching local object; it only stores the binder and
         * returns it from asBinder.
         */
        private static class DppPointModelListenerProxy implements DppPointModelListener {
            private IBinder remote;

            DppPointModelListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }

        public static DppPointModelListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.zennolor.asc.cse.lch.welleza.voiceinteraction.IDppVoiceInteractionPointModelListener");
            if (iin == null || !(iin instanceof DppPointModelListener)) {
                return new DppPointModelListenerProxy(obj);
            }
            return (DppPointModelListener) iin;
        }
    }

}
