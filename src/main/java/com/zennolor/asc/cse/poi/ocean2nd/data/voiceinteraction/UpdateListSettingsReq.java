/*
 * Encodes and decodes a five-byte list settings payload: a result code, then from-index, to-index,
 * item count and page count. parse swaps out-of-range values for defaults, and toBytes writes the
 * stored fields back in the same order. getType reports the UPDATE_LIST_RES packet type.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

public class UpdateListSettingsReq implements BtMessage {
    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();
    public enum ResultCode {
        OK(0x00),
        NG_ERROR(0x01),
        ;
        private byte code;
        ResultCode(int value) {
            code = (byte) value;
        }
        public byte getCode() {
            return code;
        }
    }

    private ResultCode result;
    private int fromIndex;
    private int toIndex;
    private int itemCount;
    private int pageCount;

    static {
        versions.add(new DppCompatibilityVersionModel(3, 0, 0));
        versions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    /**
     * Returns val when it lies in min..max, otherwise def. val is a signed byte, so wire values
     * 0x80 to 0xFF are negative and always take the default.
     */
    private int clampInRange(byte val, int min, int max, int def) {
        if ((min <= val) && (val <= max)) {
            return val;
        }
        return def;
    }

    @Override
    public boolean parse(byte[] addParam) {
        if (addParam.length != 5) {
            return false;
        }

        // Codes other than 0x00 and 0x01 fall back to NG_ERROR.
        result = ResultCode.NG_ERROR;
        for (ResultCode r : ResultCode.values()) {
            if (addParam[0] == r.getCode()) {
                result = r;
                break;
            }
        }
        // From-index allows 0 to 30 and defaults to 0. The other three allow 1 to 30 and default
        // to 1; for example, a to-index of 0 or 31 becomes 1.
        fromIndex = clampInRange(addParam[1], 0, 30, 0);
        toIndex = clampInRange(addParam[2], 1, 30, 1);
        itemCount = clampInRange(addParam[3], 1, 30, 1);
        pageCount = clampInRange(addParam[4], 1, 30, 1);
        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] addParam = new byte[5];
        addParam[0] = result.getCode();
        addParam[1] = (byte) fromIndex;
        addParam[2] = (byte) toIndex;
        addParam[3] = (byte) itemCount;
        addParam[4] = (byte) pageCount;
        return addParam;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_UPDATE_LIST_RES;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versions;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + result + ")";
    }
}
