/*
 * Represents a periodic application state notice in the voice interaction category, carried as one
 * byte with no content, so instances keep no state. parse accepts exactly one byte whatever its
 * value, and toBytes always returns a single zero byte. The version list of 3.0.0 and 5.0.0 is
 * built once and shared by every instance.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

/**
 * 定期状態通知の定義<br/>
 * <p>
 * バイナリとの相互変換に使用する。
 */
public class RegularlyApplicationStateNotice implements BtMessage {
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
     * 合計1bytesの固定電文。よって長さのチェックのみ行う。
     */
    @Override
    public boolean parse(byte[] value) {
        // Only the length matters, so an empty array or a longer one is rejected.
        if (value.length != 1) {
            return false;
        }
        return true;
    }

    /**
     * 合計1bytesの固定電文。値は0とする。
     */
    @Override
    public byte[] toBytes() {
        return new byte[] {0};
    }

    /**
     * このフレームのカテゴリを返す。音声応答カテゴリの定期状態通知はデータ部となる。
     */
    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    /**
     * 音声応答カテゴリの定期状態通知。
     */
    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_REGULARLY_APPLICATION_STATE_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        // Returns the static list itself, so every instance reports the same object.
        return RegularlyApplicationStateNotice.compatibilityVersions;
    }

    @Override
    public String toString() {
        return this.getType().name() + "()";
    }
}
