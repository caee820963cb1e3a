/*
 * Converts a fixed 45-byte POI search result notice to and from fields. The layout is status at
 * byte 0, guidance mode at 1 and an option byte at 2, then two reserved bytes, a 36-byte Shift_JIS
 * name at 5 to 40 and four attribute bytes at 41 to 44. parse falls back to default enum values
 * for unknown codes. toBytes folds some guidance modes into NORMAL, so a round trip does not
 * always reproduce its input.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.GuidanceType;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import app.common.support.ByteArrayUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音声対話: POI検索結果の送信開始を通知する電文。
 */
public class StartSendPoiSearchResultNotice implements BtMessage {


    /**
     * Byte codes for the result status at offset 0.
     */
    public enum SearchResultStatus {
        SUCCESS((byte) 0x00),
        NOT_FOUND((byte) 0x01);

        private byte code;

        private SearchResultStatus(byte n) {
            code = n;
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * These stay null or zero until parse succeeds; toBytes dereferences status, mode and
     * poiName's encoding.
     */
    private SearchResultStatus status;
    private GuidanceType mode;
    private int option;
    private String poiName;
    private int attr1;
    private int attr2;
    private int attr3;
    private int attr4;

    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<>();


    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    @Override
    public boolean parse(byte[] params) {
        // Any other length, shorter or longer, is rejected before any field changes.
        if (params.length != 45) {
            return false;
        }
        // Unknown status codes are read as SUCCESS.
        status = SearchResultStatus.SUCCESS;
        for (SearchResultStatus enumValue : SearchResultStatus.values()) {
            if (params[0] == enumValue.getCode()) {
                status = enumValue;
                break;
            }
        }
        mode = GuidanceType.NORMAL; // default
        for (GuidanceType enumValue : GuidanceType.values()) {
            if (params[1] == enumValue.getCode()) {
                mode = enumValue;
                break;
            }
        }
        // Sign-extended, so 0xFF gives -1; the same holds for the four attribute bytes below.
        option = params[2];
        // 3,4: reserved
        int len = 0;
        // The name length is the count of bytes before the first zero, capped at 36. For example,
        // three name bytes followed by zeros give 3, and a field with no zero uses all 36.
        for (int i = 0; i < 36; i++) {
            if (params[5 + i] == 0x00) {
                break;
            }
            len++;
        }
        // If the SJIS charset is unsupported, the stack trace is printed, poiName keeps its
        // previous value and parse still returns true.
        try {
            poiName = new String(params, 5, len, "SJIS");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        attr1 = params[41];
        attr2 = params[42];
        attr3 = params[43];
        attr4 = params[44];
        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] params = new byte[45];
        params[0] = status.getCode();
        byte modeCode = mode.getCode();
        // ARRIVE, ADDRESS and REGIST are sent as the NORMAL code, so parsing these bytes later
        // yields NORMAL.
        if ((mode == GuidanceType.ARRIVE) || (mode == GuidanceType.ADDRESS)
                || (mode == GuidanceType.REGIST)) {
            modeCode = GuidanceType.NORMAL.getCode();
        }
        params[1] = modeCode;
        params[2] = (byte) option;
        params[3] = 0;
        params[4] = 0;
        // The encoded array is copied whole starting at offset 5, into the name slot that ends
        // before the attribute bytes at 41.
        byte[] encoded = ByteArrayUtil.encodeSjisFixed(poiName, 36);
        System.arraycopy(encoded, 0, params, 5, encoded.length);
        params[41] = (byte) attr1;
        params[42] = (byte) attr2;
        params[43] = (byte) attr3;
        params[44] = (byte) attr4;
        return params;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_START_SEND_POI_SEARCH_RESULT_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return compatibilityVersions;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Only the type name is printed; none of the parsed fields appear.
        sb.append(getType().name()).append("()");
        return sb.toString();
    }
}
