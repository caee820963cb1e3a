/*
 * Converts an audio source notice between a fixed 5-byte frame and an AudioSource value, as a
 * data-frame BtMessage. parse checks the length and decodes byte 1 into the audioSource field, and
 * toBytes, getAudioSource and toString then read that field. No setter exists, so toBytes works
 * only after a successful parse. The supported DPP version list is built once at class load from
 * DppConfig.appType and shared by every instance.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol;

import app.dpp.client.DppConfig;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

/**
 * 音源通知の定義<br/>
 * <p>
 * バイナリとの相互変換に使用する。
 */
public class AudioSourceNotice implements BtMessage {
    /**
     * 対応するDPPバージョン。
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions =
            new ArrayList<DppCompatibilityVersionModel>();

    static {
        // The app type is read only once, when the class is initialised, so a later change to
        // DppConfig.appType does not rebuild the list. CAR_AV_REMOTE_2 gets 6.0.0 and every other
        // type gets 4.0.0.
        if (DppConfig.appType == DppConfig.AppType.CAR_AV_REMOTE_2) {
            compatibilityVersions
                    .add(new DppCompatibilityVersionModel(6, 0, 0));
        } else {
            compatibilityVersions
                    .add(new DppCompatibilityVersionModel(4, 0, 0));
        }
    }

    private AudioSource audioSource;

    /**
     * 5バイト固定。<br/>
     * 2バイト目を音源に変換し、未知の値はINVALIDとする。
     */
    @Override
    public boolean parse(byte[] value) {
        int valueSize = value.length;
        // Any other length returns false and leaves audioSource as it was.
        if (valueSize != 0x05) {
            return false;
        }

        // Defaults to INVALID so that a byte matching no AudioSource code still yields a value.
        // The loop keeps the first constant whose code equals byte 1.
        audioSource = AudioSource.INVALID;
        AudioSource[] tmps = AudioSource.values();
        for (AudioSource tmp : tmps) {
            if (value[0x01] == tmp.getCode()) {
                audioSource = tmp;
                break;
            }
        }

        return true;
    }

    /**
     * 5バイト固定。<br/>
     * 音源コード以外は0とする。
     */
    @Override
    public byte[] toBytes() {
        // A new array is zero-filled, so bytes 2 to 4 stay 0 without explicit writes.
        byte[] retVal = new byte[0x05];

        retVal[0x00] = 0x00;

        // Throws NullPointerException if parse has never set audioSource.
        retVal[0x01] = audioSource.getCode();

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
     * リモートコントロールカテゴリの音源通知。
     */
    @Override
    public PacketType getType() {
        return PacketType.REMOTE_CONTROL_AUDIO_SOURCE_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        // Returns the shared static list itself, not a copy.
        return AudioSourceNotice.compatibilityVersions;
    }

    /**
     * @return the {@link #audioSource}
     */
    public AudioSource getAudioSource() {
        return audioSource;
    }

    @Override
    public String toString() {
        return this.getType().name() + "(" + audioSource + ")";
    }

}
