/*
 * Maps the one-byte result of a delete reply to a Result constant and back. Unlike the other
 * responses here, it has a setter, so the result can be chosen before toBytes.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * カテゴリー：DATA
 * 種別：DELETE_INFORMATION_RES
 * 結果（1byte）：
 * 0x00	正常終了
 * 0x01	経路なし
 * 0x02	削除失敗
 */
public class DeleteInformationResponse implements BtMessage {

    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();

    private Result result;

    static {
        versions.add(new DppCompatibilityVersionModel(1, 1, 0));
    }

    @Override
    public boolean parse(byte[] frameData) {
        if (frameData.length != 1) return false;


        // Codes other than 0x00 to 0x02 and 0xFF fall back to NG_ERROR_UNKNOWN, so any one-byte
        // frame parses successfully.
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
        // result starts null, so setResult or parse must run before this.
        return new byte[]{result.getCode()};
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.DELETE_INFORMATION_RES;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versions;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + result + ")";
    }

    public enum Result {
        OK((byte) 0x00),
        NG_ERROR_NO_ROUTE((byte) 0x01),
        NG_ERROR_FAILED((byte) 0x02),
        /**
         * Also the fallback for unrecognized bytes, so toBytes after such a parse sends 0xFF
         * rather than the byte that arrived.
         */
        NG_ERROR_UNKNOWN((byte) 0xff);
        private byte code;

        Result(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }
    }
}
