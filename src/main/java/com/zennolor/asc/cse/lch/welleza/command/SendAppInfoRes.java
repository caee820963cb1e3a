/*
 * Decodes the two-byte reply to an app info send: a response code from AppInfoResponseCode, then
 * one raw value byte that only toBytes and toString expose. Only the response code has a getter,
 * and nothing but parse sets the fields, so serialization assumes a parsed instance.
 */
package com.zennolor.asc.cse.lch.welleza.command;

/**
 * <p>DPPコマンド：アプリ情報受信応答。</p>
 *
 */

public class SendAppInfoRes implements DppCommand {

    private AppInfoResponseCode responseCode;
    private byte value;


    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
     */
    @Override
    public boolean parse(byte[] bytes) {
        // Only two-byte input is accepted. Anything else returns false before either field
        // changes.
        if (bytes.length != 2) return false;
        responseCode = AppInfoResponseCode.fromCode(bytes[0]);
        value  = bytes[1];
        return true;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
     */
    @Override
    public byte[] toBytes() {
        return new byte[]{responseCode.getCode(),value};
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
     */
    @Override
    public CommandType getType() {
        return CommandType.SEND_APP_INFO_RES;
    }


    public AppInfoResponseCode getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + responseCode + "," + value +")";
    }


    /**
     * <p>アプリ情報受信応答コード。</p>
     *
     */

    public enum AppInfoResponseCode {

        /**
         * UNKNOWN is declared first, but all four codes are distinct, so the scan order in
         * fromCode never changes the result.
         */
        UNKNOWN((byte) 0xFF),
        SUCCEED((byte) 0x00),
        FAILED_REQ_RESEND((byte) 0x01),
        FAILED_SEND_STOPED((byte) 0x02);

        private byte code;


        private AppInfoResponseCode(byte code) {
            this.code = code;
        }


        /**
         * 該当するバイトの値のアプリ情報応答コードを取得します。
         *
         * @param code
         *            該当をチェックする必要があるバイトの値。
         * @return 該当側種別。存在しない場合は「不明」タイプを返します。
         */
        public static AppInfoResponseCode fromCode(byte code) {
            // For example, 0x02 yields FAILED_SEND_STOPED. 0x03 matches nothing and yields
            // UNKNOWN, which writes back as 0xFF.
            for (AppInfoResponseCode eachValue : AppInfoResponseCode.values()) {
                if (code == eachValue.getCode()) return eachValue;
            }

            return UNKNOWN;
        }


        public byte getCode() {
            return code;
        }
    }

}
