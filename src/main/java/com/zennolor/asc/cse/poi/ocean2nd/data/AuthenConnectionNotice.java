/*
 * Carries the one-byte result of connection authentication as a NoticeResult. parse maps the
 * received byte onto a constant, toBytes writes that constant's code back, and setResult lets a
 * sender choose the result before encoding.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 接続認証結果通知
 *
 */
public class AuthenConnectionNotice implements BtMessage {

    private static List<DppCompatibilityVersionModel> VERSIONS = new ArrayList<>();

    /**
     * 接続認証結果
     */
    public enum NoticeResult {
        /** 正常 */
        OK((byte) 0x00),
        /** 異常(デバイス) */
        NG_ERROR_DEVICE((byte) 0x01),
        /** 異常(バージョン) */
        NG_ERROR_VERSION((byte) 0x02),
        /** 異常(その他) */
        NG_ERROR_UNKNOWN((byte) 0xFF);

        /**
         * The wire value for this result; it is compared in parse and written by toBytes.
         */
        private byte code;

        private NoticeResult(final byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }
    }

    private NoticeResult result;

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

        // Only a single-byte payload is accepted; otherwise the result is left unchanged.
        if (payload.length != 1) {
            return false;
        }

        // The default is set before the search, so an unlisted byte such as 0x7F still parses
        // successfully as NG_ERROR_UNKNOWN.
        this.result = NoticeResult.NG_ERROR_UNKNOWN;
        for (NoticeResult r : NoticeResult.values()) {
            // Both sides are bytes, so the constant (byte) 0xFF, which is -1, matches a received
            // 0xFF directly.
            if (payload[index] == r.getCode()) {
                this.result = r;
                break;
            }
        }
        return true;
    }

    /**
     * DTOの内容をbyteデータに変換する
     */
    @Override
    public byte[] toBytes() {

        int index = 0;
        final byte[] payload = new byte[1];

        // The result must already be set by parse or setResult; a null result throws
        // NullPointerException here.
        payload[index] = this.result.getCode();

        return payload;
    }
    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.AUTHEN_CONNECTION_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return VERSIONS;
    }

    public NoticeResult getResult(){
        return this.result;
    }

    public void setResult(final NoticeResult result){
        this.result = result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getType().name()).append("(")
                .append(this.result).append(")");
        return sb.toString();
    }
}
