/*
 * Decodes a two-byte CDDB-update-finished notice into a result and a flag, and maps the result to
 * a TransferErrorCode. The class has getters only, so parse fills it, and toBytes writes the same
 * two bytes back.
 */
package com.zennolor.asc.cse.lch.welleza.command;

import com.zennolor.asc.cse.lch.welleza.data.TransferErrorCode;

/**
 * 
 * <p>
 * DPPコマンド：CDDB更新完了
 * </p>
 * 
 */

public class UpdatingCddbFinished implements DppCommand {

    private UpdatingCddbResult result;
    private byte flag;

    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
     */
    @Override
    public boolean parse(byte[] inBytes) {
        // Only a two-byte payload is accepted; otherwise the method returns false and the fields
        // stay as they were.
        if (inBytes.length != 2) return false;
        result = UpdatingCddbResult.fromCode(inBytes[0]);
        flag = inBytes[1];
        return true;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
     */
    @Override
    public byte[] toBytes() {
        // Depends on the result that parse sets, since result starts null.
        return new byte[] { result.getCode(), flag };
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
     */
    @Override
    public CommandType getType() {
        return CommandType.UPDATING_CDDB_FINISHED;
    }


    /**
     * Returned as the raw signed byte; no meaning is attached to it here.
     */
    public byte getFlag() {
        return flag;
    }

    public UpdatingCddbResult getResult() {
        return result;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + result + "," + flag + ")";
    }

    /**
     * 
     * <p>
     * コマンドの解析結果。
     * </p>
     * 
     */

    public static enum UpdatingCddbResult {

        SUCCEED((byte) 0x00), FAILED((byte) 0x01), UNKNOWN((byte) 0xFF);

        private byte code;


        private UpdatingCddbResult(byte code) {
            this.code = code;
        }


        /**
         * 該当するバイトの値の結果を取得します。
         * 
         * @param code
         *            該当をチェックする必要があるバイトの値。
         * @return 該当側の種別。存在しない場合は「不明」和種別を返します。
         */
        public static UpdatingCddbResult fromCode(byte code) {
            // Bytes other than 0x00, 0x01 and 0xFF fall back to UNKNOWN, so a parsed result is
            // never null.
            for (UpdatingCddbResult eachValue : UpdatingCddbResult.values()) {
                if (code == eachValue.getCode()) return eachValue;
            }

            return UNKNOWN;
        }


        public byte getCode() {
            return code;
        }


        public TransferErrorCode toTransferErrorCode() {
            // Only SUCCEED gives NONE. FAILED and UNKNOWN both give TransferErrorCode.UNKNOWN, so
            // the cause of a failure is not kept.
            if (this != UpdatingCddbFinished.UpdatingCddbResult.SUCCEED) {
                return TransferErrorCode.UNKNOWN;
            } else {
                return TransferErrorCode.NONE;
            }
        }
    }
}
