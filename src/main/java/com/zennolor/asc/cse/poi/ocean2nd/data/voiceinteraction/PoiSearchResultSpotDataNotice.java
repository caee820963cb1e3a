/*
 * Produces a 949-byte POI search result spot data frame whose first byte is the POI index and
 * whose remaining bytes are zero. parse accepts any input without reading it. No method of the
 * class assigns poiIndex or the three spot data fields, so they keep their defaults of 0 and null,
 * and toBytes and toString see only those defaults. Versions 3.0.0 and 5.0.0 form a static list
 * shared by every instance.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.VoiceDataPacket;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

/**
 * POI検索結果スポットデータ通知の定義<br/>
 * <p>
 * バイナリとの相互変換に使用する。
 */
public class PoiSearchResultSpotDataNotice implements BtMessage {
    /**
     * 対応するDPPバージョン。
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions =
        new ArrayList<DppCompatibilityVersionModel>();

    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    private int poiIndex;
    private VoiceDataPacket spotDataOne;
    private VoiceDataPacket spotDataTwo;
    private VoiceDataPacket spotDataThree;

    /**
     * 解析は行わず、常にtrueを返す。
     */
    @Override
    public boolean parse(byte[] value) {
        // Returns true for any array, including an empty one, and stores nothing.
        return true;
    }

    /**
     * 総サイズ949バイト。先頭バイトはPOIインデックス番号。<p>
     * スポットデータが設定されている場合は例外となる。
     */
    @Override
    public byte[] toBytes() {
        int itr = 0;
        byte[] retval = new byte[949];
        // A new array is already zero-filled; this loop writes zero over all 949 bytes again.
        for (itr = 0; itr < 949; itr++) {
            retval[itr] = 0x00;
        }

        // The cast keeps the low 8 bits of poiIndex; at its default of 0, byte 0 is 0.
        retval[0x00] = (byte) poiIndex;

        if (spotDataOne != null) {
            spotDataOne.getData();
            throw null;
        }
        if (spotDataTwo != null) {
            spotDataTwo.getData();
            throw null;
        }
        if (spotDataThree != null) {
            spotDataThree.getData();
            throw null;
        }

        return retval;
    }

    /**
     * このフレームのカテゴリを返す。データ部となる。
     */
    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    /**
     * 音声応答カテゴリのPOI検索結果スポットデータ通知。
     */
    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_POI_SEARCH_RESULT_SPOT_DATA_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return PoiSearchResultSpotDataNotice.compatibilityVersions;
    }

    @Override
    public String toString() {
        // Prints the index followed by three fixed null entries in place of the spot data.
        String str = String.valueOf(poiIndex) + "," + "null" + "," + "null" + "," + "null";
        return this.getType().name() + "(" + str + ")";
    }
}
