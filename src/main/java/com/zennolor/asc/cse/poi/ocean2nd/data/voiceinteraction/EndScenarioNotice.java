/*
 * Carries the result of a finished scenario as one byte. parse reduces that byte to OK or an
 * unknown-error result, and toBytes writes the chosen result's code. Because of this reduction, a
 * nonzero input such as 0x05 is re-encoded as 0xFF.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

public class EndScenarioNotice implements BtMessage {
    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();
    public enum NoticeResult {
        OK(0x00),
        NG_ERROR_UNKNOWN(0xFF),
        ;
        private byte code;
        NoticeResult(int value) {
            code = (byte) value;
        }
        public byte getCode() {
            return code;
        }
    }

    private NoticeResult result;

    static {
        versions.add(new DppCompatibilityVersionModel(3, 0, 0));
        versions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    @Override
    public boolean parse(byte[] addParam) {
        if (addParam.length != 1) {
            return false;
        }
        // Zero maps to OK; every other value maps to NG_ERROR_UNKNOWN.
        result = (addParam[0] == 0) ? NoticeResult.OK : NoticeResult.NG_ERROR_UNKNOWN;
        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] addParam = new byte[1];
        // result is set only in parse, so this needs a successful parse first.
        addParam[0] = result.getCode();
        return addParam;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_END_SCENARIO_NOTICE;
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
