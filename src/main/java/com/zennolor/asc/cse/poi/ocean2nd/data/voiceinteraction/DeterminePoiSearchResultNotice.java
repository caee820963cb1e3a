/*
 * Carries a single selection number in one byte. parse accepts exactly one byte, keeps values 1 to
 * 30 and stores 0 for anything else. toBytes writes the stored number back as that one byte.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

/**
 * 音声対話: POI検索結果の決定を通知する電文。
 */
public class DeterminePoiSearchResultNotice implements BtMessage {

    /**
     * Zero until parse runs, and also 0 whenever the received byte was out of range.
     */
    private int number; // 1-30, otherwise 0

    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<>();

    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    @Override
    public boolean parse(byte[] params) {
        if (params.length != 1) {
            return false;
        }
        // The byte is signed, so 0xC8 reads as -56 and, like 31 or 0, becomes 0.
        byte n = params[0];
        if ((n < 1) || (n > 30)) {
            n = 0;
        }
        number = n;
        return true;
    }

    @Override
    public byte[] toBytes() {
        int i = 0;
        byte[] params = new byte[1];
        // Before any parse, number is 0, so this writes 0x00.
        params[i++] = (byte) number;
        return params;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_DETERMINE_POI_SEARCH_RESULT_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        // The same static list is returned to every caller.
        return compatibilityVersions;
    }

    @Override
    public String toString() {
        String sNumber = (number >= 0) ? String.valueOf(number) : null;
        StringBuilder sb = new StringBuilder();
        sb.append(getType().name()).append("(").append(sNumber).append(")");
        return sb.toString();
    }
}
