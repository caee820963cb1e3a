/*
 * Holds a 25-byte connection authentication response laid out as byte 0 result, bytes 1 to 16
 * model name and bytes 17 to 24 base protocol version. parse copies these ranges into fresh
 * arrays, and toBytes writes the same ranges back. toString decodes both arrays as UTF-8 for
 * display.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 接続認証応答
 *
 */
public class AuthenConnectionRes implements BtMessage {

    private static List<DppCompatibilityVersionModel> VERSIONS = new ArrayList<>();

    /**
     * 接続認証結果
     */
    public enum ResponseResult {
        /** 正常 */
        OK((byte) 0x00),
        /** 異常 */
        NG_ERROR_UNKNOWN((byte) 0xFF);

        private ResponseResult(final byte code) {
        }
    }

    private ResponseResult result;
    /**
     * Raw 16-byte field, kept undecoded; toString is the only place it is turned into text.
     */
    private byte[] modelName;
    private byte[] baseProtocolVersion;

    static {
        VERSIONS.add(new DppCompatibilityVersionModel(1,0,0));
    }

    /**
     * パケットデータを解析し内部DTOにセットする
     *
     * @param payload データ
     * @return 処理結果(trueは正常、falseは異常)
     */
    @Override
    public boolean parse(final byte[] payload) {
        int index = 0;

        // An exact length of 25 is required, which the fixed offsets below depend on.
        if (payload.length != 25) {
            return false;
        }

        // Only 0x00 counts as OK; any other byte, such as 0x01, becomes NG_ERROR_UNKNOWN, so
        // toBytes later writes 0xFF and the received value is lost.
        this.result = payload[index] == 0x00 ? ResponseResult.OK : ResponseResult.NG_ERROR_UNKNOWN;

        this.modelName = new byte[16];
        // The pre-increment starts the copy at index 1, and adding 16 then leaves index at 17, the
        // start of the version field.
        System.arraycopy(payload, ++index, this.modelName, 0, 16);
        index += 16;

        this.baseProtocolVersion = new byte[8];
        System.arraycopy(payload, index, this.baseProtocolVersion, 0, 8);

        return true;
    }

    /**
     * DTOの内容をbyteデータに変換する
     */
    @Override
    public byte[] toBytes() {

        int index = 0;
        final byte[] payload = new byte[25];

        // Any result other than OK, null included, is encoded as 0xFF.
        payload[index] =  this.result == ResponseResult.OK ? (byte) 0x00 : (byte)0xFF;

        // Longer arrays are cut to 16 bytes, and shorter ones leave zero padding; for example, a
        // 10-byte name fills bytes 1 to 10, and bytes 11 to 16 stay zero.
        System.arraycopy(this.modelName, 0, payload, ++index, Math.min(this.modelName.length, 16));

        index += 16;
        // The version goes at offset 17 and is cut to 8 bytes, so it ends exactly at index 24.
        System.arraycopy(this.baseProtocolVersion, 0, payload, index, Math.min(this.baseProtocolVersion.length, 8));

        return payload;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.AUTHEN_CONNECTION_RES;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return VERSIONS;
    }

    /**
     * The internal array itself is returned, so a caller changing it also changes what toBytes
     * writes.
     */
    public byte[] getBaseProtocolVersion(){
        return this.baseProtocolVersion;
    }

    public byte[] getModelName(){
        return modelName;
    }

    @Override
    public String toString() {
        String modelNameText = null;
        String baseProtocolVersionText = null;
        try {
            if (this.modelName != null) {
                // Any zero padding decodes as NUL characters inside the text.
                modelNameText = new String(this.modelName, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // On failure the text stays null and is appended as the word null.
            e.printStackTrace();

        }
        try {
            if (this.baseProtocolVersion != null) {
                baseProtocolVersionText = new String(this.baseProtocolVersion, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.getType().name()).append("(")
                .append(this.result).append(",")
                .append(modelNameText).append(",")
                .append(baseProtocolVersionText)
                .append(")");
        return sb.toString();
    }
}
