/*
 * Converts a text-display instruction to and from a byte payload. parse reads a kind code, a mode
 * byte, a length byte and a zero-terminated Shift_JIS string starting at offset 5. toBytes writes
 * the same layout back. Both pad the string so that its length plus padding leaves a remainder of
 * 3 modulo 4, then add one final zero byte. The fields are set only by parse, so toBytes needs a
 * successful parse first.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import app.common.support.ByteArrayUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DisplayTextInstruction implements BtMessage {
    /**
     * Shared by all instances, filled once by the static block and returned as the same list
     * object by getVersions.
     */
    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();
    public enum DisplayTextKind {
        OUTPUT_SOUND_TEXT(0x00),
        DISPLAY_TEXT_NAVI_TEXT(0x01),
        DISPLAY_HUD_TEXT(0x02),
        UNKNOWN(0xFF);
        private byte code;
        DisplayTextKind(int value) {
            code = (byte) value;
        }
        public byte getCode() {
            return code;
        }
    }

    private DisplayTextKind kind;
    private int mode;
    private String text;

    static {
        versions.add(new DppCompatibilityVersionModel(3, 0, 0));
        versions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    @Override
    public boolean parse(byte[] addParam) {
        if (addParam.length < 3) {
            return false;
        }
        // The length byte is read unsigned (0 to 255). For example, len 6 (remainder 2) gives
        // padding 1 and an expected size of 5+6+1+1 = 13; len 4 (remainder 0) gives padding 3.
        int len = addParam[2] & 0xFF;
        int padding = 0;
        int mod = len % 4;
        if (mod != 3) {
            padding = 3 - mod;
        }
        if (addParam.length != 5 + len + padding + 1) {
            return false;
        }

        kind = DisplayTextKind.UNKNOWN;
        for (DisplayTextKind k : DisplayTextKind.values()) {
            if (addParam[0] == k.getCode()) {
                kind = k;
                break;
            }
        }
        // Mode keeps the signed byte, so 0x80 to 0xFF become negative, and toString then prints
        // null for it.
        this.mode = addParam[1];
        // Reuses len to count bytes from offset 5 up to the first zero, capped at 255. If the
        // array ends first, len steps back by one.
        for (len = 0; len < 255; len++) {
            if (addParam.length <= 5 + len) {
                len--;
                break;
            }
            if (addParam[5 + len] == 0) {
                break;
            }
        }
        // On UnsupportedEncodingException the trace is printed, text keeps its earlier value, and
        // parse still returns true.
        try {
            this.text = new String(addParam, 5, len, "SJIS");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public byte[] toBytes() {
        // The cap of 254 lets paramStrLen, which counts the terminator, fit in one byte. For
        // example, "abc" gives paramStrLen 4, padding 3 and a 13-byte array.
        int notNullStringLen = ByteArrayUtil.sjisByteLength(text);
        if (255 <= notNullStringLen) {
            notNullStringLen = 254;
        }
        int paramStrLen = 1 + notNullStringLen;

        int padding = 0;
        int mod = paramStrLen % 4;
        if (mod != 3) {
            padding = 3 - mod;
        }
        byte[] addParam = new byte[5 + paramStrLen + padding + 1];

        addParam[0] = kind.getCode();
        addParam[1] = (byte) mode;
        addParam[2] = (byte) paramStrLen;
        addParam[3] = 0;
        addParam[4] = 0;
        byte[] textBytes = ByteArrayUtil.encodeSjisFixed(text, notNullStringLen);
        System.arraycopy(textBytes, 0, addParam, 5, notNullStringLen);

        // The terminator at 5 + notNullStringLen needs no write, because a new array starts
        // zeroed.
        int posi = 5 + paramStrLen;
        for (int i = 0; i < padding; i++) {
            addParam[posi] = 0;
            posi++;
        }
        addParam[posi] = 0; // 終端
        return addParam;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_DISPLAY_TEXT_INSTRUCTION;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versions;
    }

    @Override
    public String toString() {
        String textStr = text != null ? new String(text) : null;
        String modeStr = (mode >= 0) ? String.valueOf(mode) : null;
        return getType().name()
                + "(" + textStr + "," + kind+","+ modeStr + ")";
    }
}
