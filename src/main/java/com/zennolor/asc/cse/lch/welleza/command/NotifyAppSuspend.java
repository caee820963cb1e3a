/*
 * Encodes the two-byte app suspend notification: a result code decoded through the nested
 * SuspendResult table, followed by one raw value byte. An instance can come from parse on received
 * bytes, or be filled by the two setters before calling toBytes. Both paths produce the same
 * layout.
 */
package com.zennolor.asc.cse.lch.welleza.command;

/**
 * <p>DPPコマンド：アプリ一時停止。</p>
 *
 */
public class NotifyAppSuspend implements DppCommand {


    private SuspendResult result;
    private byte suspendValue;

    /*
     *  (非 Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
     */
    @Override
    public boolean parse(byte[] bytes) {
        // Exactly two bytes are required. A mismatch returns false without touching either field.
        if (bytes.length != 2) return false;
        result = SuspendResult.fromCode(bytes[0]);
        suspendValue = bytes[1];
        return true;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
     */
    @Override
    public byte[] toBytes() {
        // The result must be set first. suspendValue is 0 if it was never assigned.
        return new byte[]{result.getCode(),suspendValue};
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
     */
    @Override
    public CommandType getType() {
        return CommandType.NOTIFY_APP_SUSPEND;
    }


    public void setResult(SuspendResult result) {
        this.result = result;
    }


    public void setSuspendValue(byte suspendValue) {
        this.suspendValue = suspendValue;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + result + "," + suspendValue + ")";
    }


    public static enum SuspendResult{

        SUCCEED((byte)0x00),
        FAILED((byte)0x01),
        UNKNOWN((byte)0xFF);

        private byte code;


        private SuspendResult(byte code) {
            this.code = code;
        }


        /**
         * 該当するバイトの値の一時停止結果を取得します。
         *
         * @param code
         *            該当をチェックする必要があるバイトの値。
         * @return 該当側の種別。存在しない場合は「不明」和種別を返します。
         */
        public static SuspendResult fromCode(byte code) {
            // Codes other than 0x00, 0x01 and 0xFF yield UNKNOWN. For example, 0x07 parses to
            // UNKNOWN and is written back as 0xFF, losing the original byte.
            for (SuspendResult eachValue : SuspendResult.values()) {
                if (code == eachValue.getCode()) return eachValue;
            }

            return UNKNOWN;
        }


        public byte getCode() {
            return code;
        }
    }
}
