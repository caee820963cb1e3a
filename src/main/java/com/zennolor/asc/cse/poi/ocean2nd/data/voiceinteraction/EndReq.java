/*
 * Encodes and decodes the end request, whose payload is an optional single status byte. parse
 * fills the status field, and toBytes always writes it back as exactly one byte, so an empty input
 * comes back out as one byte holding OK's code.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

public class EndReq implements BtMessage {
    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();
    /**
     * OK is the only constant, so every accepted payload decodes to OK, whatever its byte value.
     */
    public enum EndStatus {
        OK(0x00),
        ;
        private byte code;
        EndStatus(int value) {
            code = (byte) value;
        }
        public byte getCode() {
            return code;
        }
    }

    private EndStatus status;

    static {
        versions.add(new DppCompatibilityVersionModel(3, 0, 0));
        versions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    @Override
    public boolean parse(byte[] addParam) {
        // Only 0 or 1 byte is accepted. An empty payload also yields OK.
        if ((addParam.length != 0) && (addParam.length != 1)) {
            return false;
        }
        status = EndStatus.OK;
        if (addParam.length == 1) {
            for (EndStatus s : EndStatus.values()) {
                if (addParam[0] == s.getCode()) {
                    status = s;
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public byte[] toBytes() {
        // status is assigned only in parse, so this needs a successful parse first.
        byte[] addParam = new byte[1];
        addParam[0] = status.getCode();
        return addParam;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_END_REQ;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versions;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + status + ")";
    }
}
