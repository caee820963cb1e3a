/*
 * Converts a POI number notice between a one-byte frame and an int poiNumber. parse keeps only
 * numbers 1 to 30 (0x01 to 0x1E) and stores 0 for anything else. toBytes writes the number back as
 * one byte, and toString prints it. The field defaults to 0, so toBytes called before parse sends
 * 0. Versions 3.0.0 and 5.0.0 are shared by all instances.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

/**
 * POI番号通知の定義<br/>
 * <p>
 * バイナリとの相互変換に使用する。
 */
public class PoiInfoNotice implements BtMessage {
    /**
     * 対応するDPPバージョン。
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions =
        new ArrayList<DppCompatibilityVersionModel>();

    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    private int poiNumber;

    /**
     * 1バイト固定の電文。<p>
     * POI番号が範囲外の場合は「なし(0)」に変更する。
     */
    @Override
    public boolean parse(byte[] value) {
        if (value.length != 1) {
            return false;
        }

        // POI番号は0x01-0x1Eしか存在しない
        if (0x01 <= value[0] && value[0] <= 0x1E) {
            // The byte is signed, so 0x80 to 0xFF read as negative and fail the range check. For
            // example, 0x0A stores 10, while 0x1F or 0xFF store 0.
            poiNumber = value[0];
        } else {
            poiNumber = 0x00;
        }
        return true;
    }

    /**
     * 1バイト固定の電文。POI番号を格納する。
     */
    @Override
    public byte[] toBytes() {
        // The cast keeps the low 8 bits. A value set by parse is always 0 to 30, so nothing is
        // lost.
        return new byte[] {
            (byte) poiNumber
        };
    }

    /**
     * このフレームのカテゴリを返す。音声応答カテゴリのPOI番号通知はデータ部となる。
     */
    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    /**
     * 音声応答カテゴリのPOI番号通知。
     */
    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_POI_INFO_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return PoiInfoNotice.compatibilityVersions;
    }

    @Override
    public String toString() {
        String poiNumberText = null;
        if (this.poiNumber >= 0) {
            poiNumberText = String.valueOf(this.poiNumber);
        }
        return this.getType().name() + "(" + poiNumberText + ")";
    }
}
