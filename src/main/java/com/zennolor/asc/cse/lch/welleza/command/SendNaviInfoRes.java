/*
 * Builds or decodes the two-byte reply to a navi info send: a NaviInfoResult code followed by one
 * raw value byte. A receiver fills both through parse. A sender sets them with setResult and
 * setValue and then calls toBytes, which writes them in the same order.
 */
package com.zennolor.asc.cse.lch.welleza.command;

/**
 * <p>DPPコマンド：カーナビ・ソフト状態の受信応答。</p>
 *
 */

public class SendNaviInfoRes implements DppCommand {
    private NaviInfoResult result;
    private byte value;

    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
     */
    @Override
    public boolean parse(byte[] bytes) {
        // Lengths other than two are rejected, and the fields stay as they were.
        if (bytes.length != 2) return false;
        result = NaviInfoResult.fromCode(bytes[0]);
        value = bytes[1];
        return true;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
     */
    @Override
    public byte[] toBytes() {
        // result must be non-null. value is 0 when neither parse nor setValue has run.
        return new byte[]{result.getCode(),value};
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
     */
    @Override
    public CommandType getType() {
        return CommandType.SEND_NAVI_INFO_RES;
    }

    public void setValue(byte value) {
        this.value = value;
    }

    public void setResult(NaviInfoResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + result + "," + value +")";
    }

    public static enum NaviInfoResult{

        SUCCEED((byte) 0x00), FAILED((byte) 0x01), UNKNOWN((byte) 0xFF);

        private byte code;


        private NaviInfoResult(byte code) {
            this.code = code;
        }


        /**
         * 該当するバイトの値のカーナビ・ソフトの受信結果を取得します。
         *
         * @param code
         *            該当をチェックする必要があるバイトの値。
         * @return 該当側の種別。存在しない場合は「不明」和種別を返します。
         */
        public static NaviInfoResult fromCode(byte code) {
            // Scans SUCCEED, FAILED and UNKNOWN in order. An unmatched byte such as 0x10 becomes
            // UNKNOWN and is re-sent as 0xFF.
            for (NaviInfoResult eachValue : NaviInfoResult.values()) {
                if (code == eachValue.getCode()) return eachValue;
            }

            return UNKNOWN;
        }


        public byte getCode() {
            return code;
        }
    }
}
