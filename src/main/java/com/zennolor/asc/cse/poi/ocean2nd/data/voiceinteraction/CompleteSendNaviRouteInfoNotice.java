/*
 * Models the navigation-route send completion notice, a DATA frame with a single result byte.
 * parse turns the byte into OK or NG_ERROR_UNKNOWN, toBytes writes the stored Result back out, and
 * toString shows the packet type with it. The status field is set only by parse, which therefore
 * must run before toBytes.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

/** ナビ経路情報送信完了通知 */
public class CompleteSendNaviRouteInfoNotice implements BtMessage {
    /**
     * Versions 3.0.0 and 5.0.0, added once by the static block. The list is shared by every
     * instance and handed out as-is by getVersions.
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<DppCompatibilityVersionModel>();
    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    /** result */
    public static enum Result {
        OK((byte)0),   // 正常終了
        NG_ERROR_UNKNOWN((byte)0xFF); // (NG)エラー発生

        private byte value;
        Result(byte value) { this.value = value; }
        public byte getValue() { return this.value; }
    }
    /** ステータス */
    private Result status;

    @Override
    public boolean parse(byte[] body) {
        // Bodies of any other length are rejected, and status keeps its earlier value.
        if (body.length != 1) {
            return false;
        }
        // A byte of 0 gives OK. Anything else, such as 0x03, gives NG_ERROR_UNKNOWN, which
        // re-encodes as 0xFF.
        this.status = body[0] == Result.OK.getValue() ? Result.OK : Result.NG_ERROR_UNKNOWN;
        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] body = new byte[1];

        body[0] = status.getValue();

        return body;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_COMPLETE_SEND_NAVI_ROUTE_INFO_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return compatibilityVersions;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + status + ")";
    }
}
