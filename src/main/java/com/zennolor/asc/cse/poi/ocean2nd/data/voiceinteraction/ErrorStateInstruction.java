/*
 * Decodes and encodes a one-byte data frame that reports an error state as an ErrorCode. parse
 * accepts only a single byte and maps it to a code, and toBytes writes that code's byte back.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

public class ErrorStateInstruction implements BtMessage {
    private static List<DppCompatibilityVersionModel> versionModels = new ArrayList<>();

    static {
        versionModels.add(new DppCompatibilityVersionModel(0x03, 0, 0));
        versionModels.add(new DppCompatibilityVersionModel(0x05, 0, 0));
    }

    /**
     * Wire values for the error byte; parse matches incoming bytes against getValue.
     */
    public enum ErrorCode {
        NG_ERROR_CANNOT_START(     (byte) 0x00 ),
        NG_ERROR_UNKNOWN(          (byte) 0xFF );

        private byte value;

        ErrorCode( byte _value ) {
            value = _value;
        }

        public byte getValue() { return value; }
    }

    private ErrorCode code;

    @Override
    public boolean parse(byte[] data) {
        if (data.length != 1) {
            return false;
        }
        // Bytes with no matching constant become NG_ERROR_UNKNOWN; for example, 0x07 parses to it,
        // and toBytes then writes 0xFF.
        code = ErrorCode.NG_ERROR_UNKNOWN;
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (data[0] == errorCode.getValue()) {
                code = errorCode;
                break;
            }
        }

        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] buff = new byte[1];

        // code is set only by parse, so this throws NullPointerException if no parse has succeeded
        // first.
        buff[0] = code.getValue();

        return buff;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_ERROR_STATE_INSTRUCTION;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versionModels;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + code + ")";
    }
}
