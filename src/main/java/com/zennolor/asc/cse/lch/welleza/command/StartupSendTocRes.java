/*
 * Decodes a two-byte TOC-send start response into a result and a detail byte. It translates the
 * result into a TransferErrorCode with a distinct code for each failure. Like the other start
 * responses it has only getters, so toBytes relies on an earlier successful parse.
 */
package com.zennolor.asc.cse.lch.welleza.command;

import com.zennolor.asc.cse.lch.welleza.data.TransferErrorCode;

/**
 * 
 * <p>
 * DPPコマンド：TOC送信開始応答
 * </p>
 * 
 */

public class StartupSendTocRes implements DppCommand {

    private StartupSendTocResult result;
    private byte detail;

    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
     */
    @Override
    public boolean parse(byte[] inBytes) {
        // A payload of another length returns false without touching result or detail.
        if (inBytes.length != 2) return false;
        result = StartupSendTocResult.fromCode(inBytes[0]);
        detail = inBytes[1];
        return true;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
     */
    @Override
    public byte[] toBytes() {
        // Reads result, which only parse sets, so parse must succeed first.
        return new byte[] { result.getCode(), detail };
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
     */
    @Override
    public CommandType getType() {
        return CommandType.STARTUP_SEND_TOC_RES;
    }


    /**
     * detail is passed through as a raw byte; this class gives it no meaning.
     */
    public byte getDetail() {
        return detail;
    }

    public StartupSendTocResult getResult() {
        return result;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + result + "," + detail + ")";
    }

    /**
     * 
     * <p>
     * コマンドの解析結果。
     * </p>
     * 
     */

    public static enum StartupSendTocResult {

        SUCCEED((byte) 0x00), FAILED_NO_NOTITLE_TOC_FOUND((byte) 0x01), FAILED_NOTITLE_TOC_NOT_CREATABLE((byte) 0x02),
        FAILED_NOT_READY_TO_RECEIVE((byte) 0x03), UNKNOWN((byte) 0xFF);

        private byte code;


        private StartupSendTocResult(byte code) {
            this.code = code;
        }


        /**
         * 該当するバイトの値の結果を取得します。
         * 
         * @param code
         *            該当をチェックする必要があるバイトの値。
         * @return 該当側の種別。存在しない場合は「不明」和種別を返します。
         */
        public static StartupSendTocResult fromCode(byte code) {
            // Unlisted bytes such as 0x04 map to UNKNOWN, as does 0xFF itself.
            for (StartupSendTocResult eachValue : StartupSendTocResult.values()) {
                if (code == eachValue.getCode()) return eachValue;
            }

            return UNKNOWN;
        }


        public byte getCode() {
            return code;
        }


        public TransferErrorCode toTransferErrorCode() {
            // Each failure keeps its own error code, unlike the single FAILED of the album and
            // CDDB results, so callers can tell the causes apart.
            switch (this) {
                case FAILED_NO_NOTITLE_TOC_FOUND:
                    return TransferErrorCode.NO_NOTITLE_TOC_FOUND;
                case FAILED_NOTITLE_TOC_NOT_CREATABLE:
                    return TransferErrorCode.NOTITLE_TOC_NOT_CREATABLE;
                case FAILED_NOT_READY_TO_RECEIVE:
                    return TransferErrorCode.NOT_READY_TO_RECEIVE;
                case UNKNOWN:
                    return TransferErrorCode.UNKNOWN;
                // Only SUCCEED reaches this branch now; a constant added without its own case
                // would also map to NONE.
                default:
                    return TransferErrorCode.NONE;
            }
        }
    }
}
