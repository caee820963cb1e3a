/*
 * Models the POI search start notice, a DATA frame whose single body byte carries no information
 * for this class. parse accepts exactly one byte of any value, and toBytes always returns the
 * single byte 0x00. No fields are kept, so parse and toBytes do not depend on each other.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

/** POI検索開始通知 */
public class StartPoiSearchNotice implements BtMessage {
    /**
     * Shared supported-version list (3.0.0 and 5.0.0), built once and returned by getVersions.
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<DppCompatibilityVersionModel>();
    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    @Override
    public boolean parse(byte[] body) {
        // Only the length is validated; a one-byte body of any value parses successfully.
        if(body.length != 1) {
            return false;
        }
        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] body = new byte[1];

        // The body is always one zero byte, independent of any parsed input.
        body[0] = 0x00;

        return body;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_START_POI_SEARCH_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return compatibilityVersions;
    }

    @Override
    public String toString() {
        return getType().name() + "()";
    }
}
