/*
 * Handles the two-byte notification that opens the startup sequence: a result code decoded through
 * SequenceBeginResult, then a raw value byte. Only the result has a setter, so an instance filled
 * by a sender rather than by parse serializes its value byte as 0.
 */
package com.zennolor.asc.cse.lch.welleza.command;

/**
 * 
 * <p>
 * DPPコマンド：一連のスタートアップ開始。
 * <p>
 * 
 */

public class NotifyStartupAppSequenceBegin implements DppCommand {

    private SequenceBeginResult result;
    private byte value;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
     */
    @Override
    public boolean parse(byte[] inBytes) {
        // Exactly two bytes are accepted. Otherwise false is returned and the fields are left
        // unchanged.
        if (inBytes.length != 2) return false;
        result = SequenceBeginResult.fromCode(inBytes[0]);
        value = inBytes[1];
        return true;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
     */
    @Override
    public byte[] toBytes() {
        // Throws on a null result, so either parse or setResult must run first.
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
        return CommandType.NOTIFY_STARTUP_APP_SEQUENCE_BEGIN;
    }

    public void setResult(SequenceBeginResult result) {
        this.result = result;
    }


    @Override
    public String toString() {
        return getType().name() + "(" + result + "," + value +")";
    }


    public static enum SequenceBeginResult{

        /**
         * The cast (byte) 0x00FF keeps only the low eight bits, giving the same -1 as the (byte)
         * 0xFF used for UNKNOWN in the other result tables.
         */
        SUCCEED((byte) 0x00), FAILED((byte) 0x01), UNKNOWN((byte) 0x00FF);

        private byte code;


        private SequenceBeginResult(byte code) {
            this.code = code;
        }


        /**
         * 該当するバイトの値の一連のスタートアップ開始結果を取得します。
         *
         * @param code
         *            該当をチェックする必要があるバイトの値。
         * @return 該当側の種別。存在しない場合は「不明」和種別を返します。
         */
        public static SequenceBeginResult fromCode(byte code) {
            for (SequenceBeginResult eachValue : SequenceBeginResult.values()) {
                if (code == eachValue.getCode()) return eachValue;
            }

            return UNKNOWN;
        }


        public byte getCode() {
            return code;
        }
    }
}
