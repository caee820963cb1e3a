/*
 * Models the instruction that asks whether navigation route information must be sent, a DATA frame
 * with one necessity byte. parse reads the byte into a Necessity, toBytes writes the stored value
 * back, and toString prints it after the packet type. The necessity field is set only by parse, so
 * toBytes needs a prior successful parse.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

/** ナビ経路情報送信指示 */
public class SendNaviRouteInfoInstruction implements BtMessage {
    /**
     * Supported versions 3.0.0 and 5.0.0, built once in the static block and shared via
     * getVersions.
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<DppCompatibilityVersionModel>();
    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    /** 必要性 */
    public static enum Necessity {
        UNNECESSARY((byte)0),   // 不要
        NECESSARY((byte)1); // 必要

        private byte value;
        Necessity(byte value) { this.value = value; }
        public byte getValue() { return this.value; }
    }
    /** 必要性 */
    private Necessity necessity;

    @Override
    public boolean parse(byte[] body) {
        // Any body other than exactly one byte returns false, and necessity stays as it was.
        if(body.length != 1) {
            return false;
        }

        // Only 0 means UNNECESSARY. Every other byte, e.g. 0x02 or 0xFF, is treated as NECESSARY,
        // so a value outside the defined pair still counts as a request.
        if(body[0] == Necessity.UNNECESSARY.getValue()) {
            this.necessity = Necessity.UNNECESSARY;
        } else {
            this.necessity = Necessity.NECESSARY;
        }

        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] body = new byte[1];

        // After a parse, the byte written is 0 or 1, because parse keeps only these two states.
        body[0] = necessity.getValue();

        return body;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_SEND_NAVI_ROUTE_INFO_INSTRUCTION;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return compatibilityVersions;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + necessity + ")";
    }
}
