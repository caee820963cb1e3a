/*
 * Receiver-side binder stub for audio-source notifications: a concrete subclass supplies the two
 * callbacks, and onTransact unpacks incoming transactions and invokes them on the binder thread.
 */
package app.welleza.remotecontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;

public interface AudioSourceListener extends IInterface {

    abstract class Stub extends Binder implements AudioSourceListener {

        public Stub() {
            // Registering under the descriptor lets same-process callers get this object back from
            // queryLocalInterface instead of a proxy.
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
                case TRANSACTION_onAudioSource: {
                    data.enforceInterface(DESCRIPTOR);
                    AudioSource arg0;
                    // A leading 0 flag means the sender passed null, so no AudioSource is read.
                    if (data.readInt() != 0) {
                        arg0 = AudioSource.CREATOR.createFromParcel(data);
                    } else {
                        arg0 = null;
                    }
                    this.onAudioSource(arg0);
                    return true;
                }
                // No reply is written here or for onAudioSource, so callers are not expected to
                // read one.
                case TRANSACTION_onStopped: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onStopped();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static final int TRANSACTION_onAudioSource = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onStopped = (IBinder.FIRST_CALL_TRANSACTION + 1);

        private static final String DESCRIPTOR = "com.zennolor.asc.cse.lch.welleza.remotecontrol.IDppRemoteControlAudioSourceListener";
    }

    void onAudioSource(AudioSource source);

    void onStopped();
}
