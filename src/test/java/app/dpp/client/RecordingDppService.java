/*
 * Test stand-in for the app's BtService binder: a DppServiceStub that records each call by name
 * (with its arguments where the tests check them), keeps the callbacks registered with it, and
 * throws RemoteException from the calls named in failing. Handed to Robolectric's bindService.
 */
package app.dpp.client;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordingDppService extends DppService.DppServiceStub {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
    public volatile ClientCallback callback;
    public volatile EventCallback eventCallback;

    private void call(String name) throws RemoteException {
        calls.add(name);
        if (failing.contains(name.replaceAll("\\(.*", ""))) {
            throw new RemoteException(name);
        }
    }

    /** Number of recorded calls whose name starts with prefix. */
    public int count(String prefix) {
        synchronized (calls) {
            int n = 0;
            for (String c : calls) {
                if (c.startsWith(prefix)) n++;
            }
            return n;
        }
    }

    @Override public int registerCallback(ClientCallback cb) throws RemoteException { call("registerCallback"); callback = cb; return 7; }
    @Override public boolean unregisterCallback(int id) throws RemoteException { call("unregisterCallback(" + id + ")"); return true; }
    @Override public void registerRemoteControlCallback(EventCallback cb) throws RemoteException { call("registerRemoteControlCallback"); eventCallback = cb; }
    @Override public void unregisterRemoteControlCallback() throws RemoteException { call("unregisterRemoteControlCallback"); eventCallback = null; }
    @Override public void sendRemoteControl(RemoteAction a, RemoteActionEvent e) throws RemoteException { call("sendRemoteControl(" + a + "," + e + ")"); }
    @Override public void requestAudioSourceTransmission() throws RemoteException { call("requestAudioSourceTransmission"); }
    @Override public boolean updateAppInfo(DppAppInfo info) throws RemoteException { call("updateAppInfo"); return true; }
    @Override public void notifyActivityChanged(String className) throws RemoteException { call("notifyActivityChanged(" + className + ")"); }
    @Override public void setLauncherAppStarted(boolean started) throws RemoteException { call("setLauncherAppStarted(" + started + ")"); }
    @Override public List<FunctionVersion> getFunctionVersions() throws RemoteException { call("getFunctionVersions"); return null; }
    @Override public void setCompatibilityErrorFlag(boolean flag) throws RemoteException { call("setCompatibilityErrorFlag"); }
    @Override public void notifyVoiceInteractionEvent(VoiceInteractionEvent e, String a, String b, String[] v) throws RemoteException { call("notifyVoiceInteractionEvent"); }
    @Override public void setDebugValue(DppDebugKey key, int value) throws RemoteException { call("setDebugValue"); }
    @Override public void cancelVoiceInteraction() throws RemoteException { call("cancelVoiceInteraction"); }
    @Override public void requestVoiceInteraction(VoiceInteractionDemand d, String a, String[] v, String b) throws RemoteException { call("requestVoiceInteraction"); }
    @Override public void disableTouchArea(DisableTouchAreaCause cause) throws RemoteException { call("disableTouchArea"); }
    @Override public void enableBackgroundConnection(boolean enable) throws RemoteException { call("enableBackgroundConnection"); }
    @Override public boolean isCompatibilityVersionErrorOccurred() throws RemoteException { call("isCompatibilityVersionErrorOccurred"); return false; }
    @Override public void setOptionEnabled(boolean enabled) throws RemoteException { call("setOptionEnabled"); }
    @Override public boolean isBtConnected() throws RemoteException { call("isBtConnected"); return false; }
    @Override public boolean isVoiceInteractionRunning() throws RemoteException { call("isVoiceInteractionRunning"); return false; }
    @Override public void sendPoiPointModels(DppPointModelsDto dto, PointModelCallback cb) throws RemoteException { call("sendPoiPointModels"); }
    @Override public void restartConnectionThread() throws RemoteException { call("restartConnectionThread"); }
    @Override public VoiceInteractionModeType getVoiceInteractionModeType() throws RemoteException { call("getVoiceInteractionModeType"); return null; }
    @Override public void sendVoiceInteractionPointModel(DppPOIDataPointModelForVoiceInteraction i, PointModelType t, DppPointModelListener l) throws RemoteException { call("sendVoiceInteractionPointModel"); }
    @Override public void setOutputMode(int mode) throws RemoteException { call("setOutputMode"); }
    @Override public void terminateVoiceInteraction(VoiceInteractionTerminationFactor f) throws RemoteException { call("terminateVoiceInteraction"); }
    @Override public void sendCustomCommand(DppCustomCmdWrapper wrapper) throws RemoteException { call("sendCustomCommand"); }
    @Override public int requestTocDataReceive(ServiceListener l) throws RemoteException { call("requestTocDataReceive"); return 0; }
    @Override public void setActionCallback(ActionCallback cb) throws RemoteException { call("setActionCallback"); }
    @Override public int getServiceVersion() throws RemoteException { call("getServiceVersion"); return 1; }
    @Override public void switchConnectionSequencePattern() throws RemoteException { call("switchConnectionSequencePattern"); }
    @Override public boolean isShouldStartConnection() throws RemoteException { call("isShouldStartConnection"); return false; }
    @Override public NaviVersion getNaviVersion() throws RemoteException { call("getNaviVersion"); return null; }
    @Override public boolean isEtcMode() throws RemoteException { call("isEtcMode"); return false; }
    @Override public void stopConnectionThread(boolean isRetry) throws RemoteException { call("stopConnectionThread"); }
    @Override public boolean appendPayload(int id, byte[] data) throws RemoteException { call("appendPayload"); return false; }
    @Override public void setStateCallback(StateCallback cb) throws RemoteException { call("setStateCallback"); }
    @Override public int createPayload() throws RemoteException { call("createPayload"); return 0; }
    @Override public void sendDppPointModels(DppPointModelsDto dto, PointModelCallback cb) throws RemoteException { call("sendDppPointModels"); }
    @Override public void clearVoiceInteraction() throws RemoteException { call("clearVoiceInteraction"); }
    @Override public boolean isEnableBackgroundConnection() throws RemoteException { call("isEnableBackgroundConnection"); return false; }
    @Override public int requestAlbumDataSend(AlbumService s, int id) throws RemoteException { call("requestAlbumDataSend"); return 0; }
    @Override public void releaseVoiceSynthesis() throws RemoteException { call("releaseVoiceSynthesis"); }
    @Override public boolean isServiceAvailable() throws RemoteException { call("isServiceAvailable"); return true; }
    @Override public ClientServerMode getClientServerMode() throws RemoteException { call("getClientServerMode"); return null; }
    @Override public boolean isNaviRejected() throws RemoteException { call("isNaviRejected"); return false; }
    @Override public void setVoiceListener(DppBtServiceListener l) throws RemoteException { call("setVoiceListener"); }
    @Override public void updateAppState(DppAppName name, DppAppState state) throws RemoteException { call("updateAppState"); }
    @Override public boolean isRemoteControlActive() throws RemoteException { call("isRemoteControlActive"); return false; }
    @Override public void clearVoiceListener() throws RemoteException { call("clearVoiceListener"); }
    @Override public void stopServiceAll() throws RemoteException { call("stopServiceAll"); }
    @Override public void releaseVoiceInteraction() throws RemoteException { call("releaseVoiceInteraction"); }
    @Override public void setClientServerMode(ClientServerMode mode) throws RemoteException { call("setClientServerMode"); }
}
