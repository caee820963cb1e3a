/*
 * Represents an audio source transmission instruction whose payload is a single byte with no
 * content of its own, so it carries no instance state. parse only checks that exactly one byte
 * arrived, and toBytes always emits one zero byte. The supported DPP version list is chosen once
 * at class load from DppConfig.appType and shared by every instance.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import app.dpp.client.DppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 音源送信指示の定義<br/>
 * <p>
 * バイナリとの相互変換に使用する。
 */
public class AudioSourceTransmissionNotice implements BtMessage {
    /**
     * 対応するDPPバージョン。
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions =
            new ArrayList<DppCompatibilityVersionModel>();

    static {
        // Version 6.0.0 applies to the CAR_AV_REMOTE_2 app type and every other type gets 4.0.0,
        // so the list always holds exactly one entry.
        if (DppConfig.appType == DppConfig.AppType.CAR_AV_REMOTE_2) {
            compatibilityVersions
                    .add(new DppCompatibilityVersionModel(6, 0, 0));
        } else {
            compatibilityVersions
                    .add(new DppCompatibilityVersionModel(4, 0, 0));
        }
    }

    /**
     * 1バイト固定であることのみを確認する。
     */
    @Override
    public boolean parse(byte[] value) {
        int valueSize = value.length;
        // The byte's value is ignored; only the length decides the result.
        if (valueSize != 0x01) {
            return false;
        }

        return true;
    }

    /**
     * 1バイト固定。値は0とする。
     */
    @Override
    public byte[] toBytes() {
        return new byte[]{0};
    }

    /**
     * このフレームのカテゴリを返す。データ部となる。
     */
    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    /**
     * リモートコントロールカテゴリの音源送信指示。
     */
    @Override
    public PacketType getType() {
        return PacketType.REMOTE_CONTROL_AUDIO_SOURCE_TRANSMISSION_INSTRUCTION;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        // Returns the shared list itself, so a change made through it is seen by every instance.
        return AudioSourceTransmissionNotice.compatibilityVersions;
    }

    @Override
    public String toString() {
        return this.getType().name() + "()";
    }
}
