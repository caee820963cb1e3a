/*
 * Converts a remote control command instruction between a fixed 5-byte frame and a pair of values:
 * a RemoteAction taken from byte 1 and a RemoteActionEvent taken from byte 2. The two fields are
 * filled either by parse or by the setters. toBytes, the getters and toString read them back, so
 * both must be set before toBytes is called. The supported DPP version list is picked once at
 * class load from DppConfig.appType and shared by all instances.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol;

import app.dpp.client.DppConfig;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteAction;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteActionEvent;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

/**
 * リモコンコマンド指示の定義<br/>
 * <p>
 * バイナリとの相互変換に使用する。
 */
public class RemoteCommandNotice implements BtMessage {
    /**
     * 対応するDPPバージョン。
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions =
            new ArrayList<DppCompatibilityVersionModel>();

    static {
        // Picks 6.0.0 for CAR_AV_REMOTE_2 and 4.0.0 otherwise; the check runs once, when the class
        // loads.
        if (DppConfig.appType == DppConfig.AppType.CAR_AV_REMOTE_2) {
            compatibilityVersions
                    .add(new DppCompatibilityVersionModel(6, 0, 0));
        } else {
            compatibilityVersions
                    .add(new DppCompatibilityVersionModel(4, 0, 0));
        }
    }

    private RemoteAction remoteAction;
    private RemoteActionEvent remoteActionEvent;

    /**
     * 5 bytes 固定。<br/>
     * 2バイト目をリモコンアクション、3バイト目をイベントに変換する。<p>
     * 未知のアクションはUNKNOWN、未知のイベントはPRESS_STARTとする。
     */
    @Override
    public boolean parse(byte[] value) {
        int valueSize = value.length;
        // Rejects any other length before touching the fields, so a failed parse keeps the
        // previous action and event.
        if (valueSize != 0x05) {
            return false;
        }

        // Starts from UNKNOWN so that a byte matching no action code still produces a value. The
        // loop stops at the first constant whose code equals byte 1.
        remoteAction = RemoteAction.UNKNOWN;
        RemoteAction[] tmps = RemoteAction.values();
        for (RemoteAction tmp : tmps) {
            if (value[0x01] == tmp.getCode()) {
                remoteAction = tmp;
                break;
            }
        }

        // An unknown event byte falls back to PRESS_START rather than a separate unknown value, so
        // an unrecognised event reads the same as a real press start.
        remoteActionEvent = RemoteActionEvent.PRESS_START;
        RemoteActionEvent[] tmpes = RemoteActionEvent.values();
        for (RemoteActionEvent tmp : tmpes) {
            if (value[0x02] == tmp.getCode()) {
                remoteActionEvent = tmp;
                break;
            }
        }

        return true;
    }

    /**
     * 5 bytes 固定。<br/>
     * アクションとイベントのコード以外は0とする。
     */
    @Override
    public byte[] toBytes() {
        // Layout: byte 0 is 0, byte 1 is the action code, byte 2 is the event code, and bytes 3
        // and 4 are 0. The explicit zero writes match the default of a new array.
        byte[] retVal = new byte[0x05];

        retVal[0x00] = 0x00;

        // Throws NullPointerException if neither parse nor setRemoteAction has set the action. The
        // same holds for the event on the next write.
        retVal[0x01] = remoteAction.getCode();

        retVal[0x02] = remoteActionEvent.getCode();

        retVal[0x03] = 0x00;

        retVal[0x04] = 0x00;

        return retVal;
    }

    /**
     * このフレームのカテゴリを返す。データ部となる。
     */
    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    /**
     * リモートコントロールカテゴリのリモコンコマンド指示。
     */
    @Override
    public PacketType getType() {
        return PacketType.REMOTE_CONTROL_COMMAND_INSTRUCTION;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return RemoteCommandNotice.compatibilityVersions;
    }

    /**
     * @return the {@link #remoteAction}
     */
    public RemoteAction getRemoteAction() {
        return remoteAction;
    }

    /**
     * @return the {@link #remoteActionEvent}
     */
    public RemoteActionEvent getRemoteActionEvent() {
        return remoteActionEvent;
    }

    /**
     * @param remoteAction セットする remoteAction
     */
    public void setRemoteAction(RemoteAction remoteAction) {
        // Together with setRemoteActionEvent, lets a command be built for sending without a parse.
        // Both values must be set before toBytes.
        this.remoteAction = remoteAction;
    }

    /**
     * @param remoteActionEvent セットする remoteActionEvent
     */
    public void setRemoteActionEvent(RemoteActionEvent remoteActionEvent) {
        this.remoteActionEvent = remoteActionEvent;
    }

    @Override
    public String toString() {
        return this.getType().name() + "(" + remoteAction + "," + remoteActionEvent + ")";
    }
}
