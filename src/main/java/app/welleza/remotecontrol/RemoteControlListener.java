/*
 * Receives remote-control events from RemoteControlSession, called on the session Handler's looper
 * thread for each event; either argument may be null.
 */
package app.welleza.remotecontrol;

import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteControlError;

/**
 * リモコンイベント通知用のコールバックインターフェース.
 */
public interface RemoteControlListener {

    public void onRemoteEvent(AudioSource source, RemoteControlError error);
}
