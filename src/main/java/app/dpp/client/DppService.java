/*
 * Defines the Binder contract of the DPP Bluetooth service: connection control, client
 * registration, commands towards the head unit, remote control, transfers and voice interaction.
 * The service hands out a DppServiceStub from onBind, and clients turn the binder they receive
 * back into a DppService with asInterface. The service runs in the clients' own process, so the
 * stub is used directly and no call is parcelled.
 */
package app.dpp.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.dpp.voiceinteraction.DppBtServiceListener;
import app.dpp.voiceinteraction.DppPointModelListener;
import app.welleza.remotecontrol.EventCallback;

import com.zennolor.asc.cse.lch.welleza.data.DisableTouchAreaCause;
import com.zennolor.asc.cse.lch.welleza.data.DppCustomCmdWrapper;
import com.zennolor.asc.cse.lch.welleza.data.DppDebugKey;
import com.zennolor.asc.cse.lch.welleza.data.FunctionVersion;
import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.asc.cse.lch.welleza.dto.DppAppInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppAppName;
import com.zennolor.asc.cse.lch.welleza.dto.DppAppState;
import com.zennolor.asc.cse.lch.welleza.dto.DppPointModelsDto;
import com.zennolor.asc.cse.lch.welleza.dto.NaviVersion;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteAction;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteActionEvent;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.DppPOIDataPointModelForVoiceInteraction;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.PointModelType;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.VoiceInteractionDemand;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.VoiceInteractionEvent;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.VoiceInteractionModeType;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.VoiceInteractionTerminationFactor;

import java.util.List;

/**
 * Every method declares RemoteException, as a binder call does, so callers keep their calls in
 * try/catch whether the service is local or not.
 */
public interface DppService extends IInterface {
    void setCompatibilityErrorFlag(boolean flag) throws RemoteException;

    /**
     * Removes the ClientCallback registered under the id that registerCallback returned.
     */
    boolean unregisterCallback(int callbackId) throws RemoteException;

    void notifyVoiceInteractionEvent(VoiceInteractionEvent event, String first, String second, String[] values) throws RemoteException;

    /**
     * Tells the service the class name of the client's activity now in front.
     */
    void notifyActivityChanged(String className) throws RemoteException;

    void setDebugValue(DppDebugKey key, int value) throws RemoteException;

    void cancelVoiceInteraction() throws RemoteException;

    void requestVoiceInteraction(VoiceInteractionDemand demand, String first, String[] values, String second) throws RemoteException;

    void disableTouchArea(DisableTouchAreaCause cause) throws RemoteException;

    void enableBackgroundConnection(boolean enable) throws RemoteException;

    void setLauncherAppStarted(boolean started) throws RemoteException;

    boolean isCompatibilityVersionErrorOccurred() throws RemoteException;

    void setOptionEnabled(boolean enabled) throws RemoteException;

    boolean isBtConnected() throws RemoteException;

    boolean isVoiceInteractionRunning() throws RemoteException;

    void sendPoiPointModels(DppPointModelsDto dto, PointModelCallback callback) throws RemoteException;

    /**
     * Drops the current Bluetooth connection thread and starts a new one.
     */
    void restartConnectionThread() throws RemoteException;

    VoiceInteractionModeType getVoiceInteractionModeType() throws RemoteException;

    void sendVoiceInteractionPointModel(DppPOIDataPointModelForVoiceInteraction interaction, PointModelType type,
            DppPointModelListener listener) throws RemoteException;

    void setOutputMode(int mode) throws RemoteException;

    void terminateVoiceInteraction(VoiceInteractionTerminationFactor factor) throws RemoteException;

    /**
     * Adds a receiver of service events and returns the id to pass to unregisterCallback.
     */
    int registerCallback(ClientCallback callback) throws RemoteException;

    void sendCustomCommand(DppCustomCmdWrapper wrapper) throws RemoteException;

    /**
     * Sets the one receiver of audio-source events; the service sends it the current source at once.
     */
    void registerRemoteControlCallback(EventCallback callback) throws RemoteException;

    int requestTocDataReceive(ServiceListener listener) throws RemoteException;

    void setActionCallback(ActionCallback callback) throws RemoteException;

    int getServiceVersion() throws RemoteException;

    void switchConnectionSequencePattern() throws RemoteException;

    boolean isShouldStartConnection() throws RemoteException;

    NaviVersion getNaviVersion() throws RemoteException;

    boolean isEtcMode() throws RemoteException;

    void stopConnectionThread(boolean isRetry) throws RemoteException;

    boolean appendPayload(int id, byte[] data) throws RemoteException;

    void setStateCallback(StateCallback callback) throws RemoteException;

    int createPayload() throws RemoteException;

    void sendDppPointModels(DppPointModelsDto dto, PointModelCallback callback) throws RemoteException;

    void unregisterRemoteControlCallback() throws RemoteException;

    void clearVoiceInteraction() throws RemoteException;

    boolean isEnableBackgroundConnection() throws RemoteException;

    int requestAlbumDataSend(AlbumService albumService, int id) throws RemoteException;

    void releaseVoiceSynthesis() throws RemoteException;

    boolean isServiceAvailable() throws RemoteException;

    ClientServerMode getClientServerMode() throws RemoteException;

    boolean isNaviRejected() throws RemoteException;

    /**
     * Returns the judged versions of the head unit's functions, or null while no connection
     * thread works.
     */
    List<FunctionVersion> getFunctionVersions() throws RemoteException;

    void setVoiceListener(DppBtServiceListener listener) throws RemoteException;

    void updateAppState(DppAppName name, DppAppState state) throws RemoteException;

    boolean isRemoteControlActive() throws RemoteException;

    void clearVoiceListener() throws RemoteException;

    /**
     * Registers the client application's info with the service.
     */
    boolean updateAppInfo(DppAppInfo info) throws RemoteException;

    void stopServiceAll() throws RemoteException;

    /**
     * Sends a remote-control button event (press start, pressing, release) to the head unit.
     */
    void sendRemoteControl(RemoteAction action, RemoteActionEvent event) throws RemoteException;

    void releaseVoiceInteraction() throws RemoteException;

    /**
     * Asks the head unit to send its current audio source again.
     */
    void requestAudioSourceTransmission() throws RemoteException;

    void setClientServerMode(ClientServerMode mode) throws RemoteException;

    /**
     * Service side: the service subclasses this and returns it from onBind.
     */
    public static abstract class DppServiceStub extends Binder implements DppService {
        /**
         * Key under which the stub registers itself, and under which asInterface looks it up.
         */
        public static final String DESCRIPTOR = "com.zennolor.asc.cse.lch.welleza.IDppBtService";

        /**
         * Registering this object under the descriptor is what lets queryLocalInterface in
         * asInterface hand it back directly to callers in the same process.
         */
        public DppServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the stub itself when the binder is a DppServiceStub of this process; null for a
         * null binder and for any other binder, since the service is only bound in-process.
         */
        public static DppService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && (localInterface instanceof DppService)) {
                return (DppService) localInterface;
            }
            return null;
        }

        /**
         * A stub is its own binder.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }
}
