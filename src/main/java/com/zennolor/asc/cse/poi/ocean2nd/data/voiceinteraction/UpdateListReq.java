/*
 * Carries a list scroll request as a one-byte direction code. parse maps the byte to a direction,
 * with unmatched codes folded into OTHER, and toBytes writes that direction's code back.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

public class UpdateListReq implements BtMessage {
    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();
    public enum ScrollDirection {
        NEXT_PAGE_SCROLL(0x00),
        PRE_PAGE_SCROLL(0x01),
        OTHER(0xFF),
        ;
        private byte code;
        ScrollDirection(int value) {
            code = (byte) value;
        }
        public byte getCode() {
            return code;
        }
    }

    private ScrollDirection direction;

    static {
        versions.add(new DppCompatibilityVersionModel(3, 0, 0));
        versions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    @Override
    public boolean parse(byte[] addParam) {
        if (addParam.length != 1) {
            return false;
        }

        // This is the default for unmatched codes: for example, 0x02 becomes OTHER and is
        // re-encoded as 0xFF, so the original value is lost.
        direction = ScrollDirection.OTHER;
        for (ScrollDirection d : ScrollDirection.values()) {
            if (addParam[0] == d.getCode()) {
                direction = d;
                break;
            }
        }
        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] addParam = new byte[1];
        // direction is set only in parse, so this needs a successful parse first.
        addParam[0] = direction.getCode();
        return addParam;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_UPDATE_LIST_REQ;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versions;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + direction + ")";
    }
}
