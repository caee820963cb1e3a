/*
 * Converts a POI search result content frame to and from a count byte followed by fixed 40-byte
 * records, each read or written as a PersonModel through ByteArrayUtil. parse fills poiCount and
 * poiSearchResults, and toBytes writes them back. The two methods rotate the list in opposite
 * directions: parse moves the frame's first record to the end of the list, and toBytes moves the
 * list's last record to the front of the frame. A parse followed by toBytes therefore restores the
 * frame's record order. Versions 3.0.0 and 5.0.0 form a static list shared by all instances.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import app.common.support.ByteArrayUtil;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.PersonModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

/**
 * POI検索結果コンテンツデータ通知の定義<br/>
 * <p>
 * バイナリとの相互変換に使用する。
 */
public class PoiSearchResultContentDataNotice implements BtMessage {
    /**
     * 対応するDPPバージョン。
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions =
        new ArrayList<DppCompatibilityVersionModel>();

    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    private int poiCount;
    private List<PersonModel> poiSearchResults;

    /**
     * 先頭1バイトのPOI数に続き、40バイトごとのPOI検索結果を解析する。
     */
    @Override
    public boolean parse(byte[] value) {
        // Accepts only lengths of 1 plus a multiple of 40, such as 1, 41 or 81; an empty array or
        // one of 40 bytes fails.
        if (value.length % 40 != 1) {
            return false;
        }

        // 先頭バイトはPOI数。続くPOI検索結果に対する繰り返しを開始する。
        poiCount = value[0x00];
        // Integer division drops the count byte, so 81 / 40 gives 2 records. poiCount comes from
        // byte 0 as sent and is not compared with this record count.
        int repeatCount = value.length / 40;

        poiSearchResults = new ArrayList<PersonModel>();
        int i = 0;
        int position = 1;
        while (i < repeatCount) {
            // Each record starts at offset 1 + 40 * i, for example offsets 1 and 41 for two
            // records.
            PersonModel tmp = ByteArrayUtil.readPersonRecord(value, position);
            poiSearchResults.add(tmp);

            i += 1;
            position += 40; // パケット長分ポインタを移動させる。
        }
        // フレーム上の先頭要素を末尾へ移す（toBytesの逆）。
        if (poiSearchResults.size() > 1) {
            // Example: frame records A, B, C become the list B, C, A. A single record, or none, is
            // left as it is.
            poiSearchResults.add(poiSearchResults.remove(0));
        }
        return true;
    }

    /**
     * 先頭1バイトのPOI数に続き、40バイトごとのPOI検索結果を書き込む。<p>
     * 複数件ある場合は最後の要素を先頭に移してから書き込む。
     */
    @Override
    public byte[] toBytes() {
        // Works on a copy so the rotation leaves poiSearchResults unchanged. A null list writes no
        // records and gives a 1-byte frame.
        List<PersonModel> list = new ArrayList<PersonModel>();
        if (poiSearchResults != null) {
            list.addAll(poiSearchResults);
            if (list.size() > 1) {
                // Example: the list B, C, A is written as A, B, C.
                PersonModel last = list.remove(list.size() - 1);
                list.add(0, last); // 前倒しする。
            }
        }

        // 初期値は(POI探索結果数1) + (POI検索結果数(i) * 40)。
        byte[] retval = new byte[1 + list.size() * 40];

        // 先頭バイトはPOI探索結果数固定値。
        retval[0] = (byte) poiCount;

        // Record i is written at offset 1 + 40 * i, the same layout parse reads.
        int i = 0, position = 1;
        while (i < list.size()) {
            ByteArrayUtil.writePersonRecord(list.get(i), retval, position);
            i += 1;
            position += 40; // パケット長分ポインタを移動させる。
        }
        return retval;
    }

    /**
     * このフレームのカテゴリを返す。
     */
    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    /**
     * 音声応答カテゴリのPOI検索結果コンテンツデータ通知。
     */
    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_POI_SEARCH_RESULT_CONTENT_DATA_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return PoiSearchResultContentDataNotice.compatibilityVersions;
    }

    @Override
    public String toString() {
        return this.getType().name() + "(" + poiCount + ")";
    }
}
