/*
 * Carries the single result byte of an auto-send reply. parse turns it into a Result constant and
 * toBytes writes the constant's byte back. Result also pairs each byte with a DppResultCode, so
 * callers can map the frame outcome onto the shared result codes.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.DppResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * カテゴリー：DATA
 * 種別：AUTO_SEND_INFORMATION_RES
 * 結果（1byte）：
 * 0x00	正常終了
 * 0x01	フレーム形式エラー
 * 0x02	その他のエラー
 */
public class AutoSendInformationResponse implements BtMessage {

    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();

    private Result result;

    static {
        versions.add(new DppCompatibilityVersionModel(1, 1, 0));
    }

    @Override
    public boolean parse(byte[] frameData) {

        if (frameData.length != 1) return false;

        // Any byte that matches no constant falls back to NG_ERROR_UNKNOWN, so a one-byte frame is
        // always accepted and only the length can make parse fail.
        result = Result.NG_ERROR_UNKNOWN;
        for (Result r : Result.values()) {
            if (frameData[0] == r.getCode()) {
                result = r;
                break;
            }
        }

        return true;
    }

    @Override
    public byte[] toBytes() {
        // result has no setter and starts null, so this relies on a prior successful parse.
        return new byte[]{result.getCode()};
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.AUTO_SEND_INFORMATION_RES;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versions;
    }

    public Result getResult() {
        return result;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + result + ")";
    }

    public enum Result {
        OK((byte) 0x00, DppResultCode.OK),
        NG_ERROR_FORMAT((byte) 0x01, DppResultCode.NG_ERROR_FORMAT),
        NG_ERROR_UNDEFINDED((byte) 0x02, DppResultCode.NG_ERROR_UNDEFINDED),
        /**
         * (byte) 0xff equals -1, the same value a raw 0xFF frame byte holds, so the byte
         * comparison in parse matches it directly.
         */
        NG_ERROR_UNKNOWN((byte) 0xff, DppResultCode.NG_ERROR_UNKNOWN);
        private byte code;
        private DppResultCode resultCode;
        Result(byte code, DppResultCode resultCode) {
            this.code = code;
            this.resultCode = resultCode;
        }

        public DppResultCode getResultCode() {
            return resultCode;
        }

        public byte getCode() {
            return code;
        }
    }
}
