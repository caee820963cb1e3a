/*
 * Converts a playback-complete notice between a one-byte frame and a PlaybackResult. parse sets
 * result, which toBytes and toString read. There is no setter, so toBytes needs a successful parse
 * first. Versions 3.0.0 and 5.0.0 form a static list shared by every instance.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

/**
 * 再生完了通知の定義<br/>
 * <p>
 * バイナリとの相互変換に使用する。
 */
public class CompletePlaybackNotice implements BtMessage {
    /**
     * 対応するDPPバージョン。
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions =
        new ArrayList<DppCompatibilityVersionModel>();

    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    /**
     * Wire codes are 0x00 for OK and 0xFF for NG_ERROR_UNKNOWN. parse does not look these codes
     * up; it tests only for zero.
     */
    public enum PlaybackResult {
        OK((byte) 0x00),
        NG_ERROR_UNKNOWN((byte) 0xFF);

        private byte code;

        private PlaybackResult(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }
    }

    private PlaybackResult result; // 0以外はNG_ERROR_UNKNOWNとして扱う。

    /**
     * 再生結果を1バイトで扱う。<p>
     * 0はOK、それ以外はNG_ERROR_UNKNOWNとする。
     */
    @Override
    public boolean parse(byte[] value) {
        // 判定結果を見る
        if (value.length != 1) {
            return false;
        }

        // Every non-zero byte collapses to NG_ERROR_UNKNOWN, so an input of 0x03 is written back
        // by toBytes as 0xFF, not 0x03.
        result = value[0] == 0 ? PlaybackResult.OK : PlaybackResult.NG_ERROR_UNKNOWN;
        return true;
    }

    /**
     * 再生結果を1バイトで返す。
     */
    @Override
    public byte[] toBytes() {
        // Throws NullPointerException when parse has not set result.
        return new byte[] { result.getCode() };
    }

    /**
     * このフレームのカテゴリを返す。データ部となる。
     */
    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    /**
     * 音声応答カテゴリの再生完了通知。
     */
    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_COMPLETE_PLAYBACK_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return CompletePlaybackNotice.compatibilityVersions;
    }

    @Override
    public String toString() {
        return this.getType().name() + "(" + result + ")";
    }
}
