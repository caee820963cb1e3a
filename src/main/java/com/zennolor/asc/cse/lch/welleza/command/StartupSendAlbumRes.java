/*
 * Decodes a two-byte album-send start response into a result and a flag, exposes both through
 * getters, and maps the result to a TransferErrorCode. The class has no setters, so toBytes only
 * has data to write after parse has succeeded.
 */
package com.zennolor.asc.cse.lch.welleza.command;

import com.zennolor.asc.cse.lch.welleza.data.TransferErrorCode;

/**
 * 
 * <p>
 * DPPコマンド：アルバム送信開始応答
 * </p>
 * 
 */

public class StartupSendAlbumRes implements DppCommand {

    private StartupSendAlbumResult result;
    private byte flag;

    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
     */
    @Override
    public boolean parse(byte[] inBytes) {
        // Any other length is rejected, and the fields stay as they were.
        if (inBytes.length != 2) return false;
        result = StartupSendAlbumResult.fromCode(inBytes[0]);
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
        // result starts null and only parse sets it, so parse must succeed before this runs.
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
        return CommandType.STARTUP_SEND_ALBUM_RES;
    }


    /**
     * flag is returned as the raw signed byte; this class gives it no meaning.
     */
    public byte getFlag() {
        return flag;
    }

    public StartupSendAlbumResult getResult() {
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

    public static enum StartupSendAlbumResult {

        SUCCEED((byte) 0x00), FAILED((byte) 0x01), UNKNOWN((byte) 0xFF);

        private byte code;


        private StartupSendAlbumResult(byte code) {
            this.code = code;
        }


        /**
         * 該当するバイトの値の結果を取得します。
         * 
         * @param code
         *            該当をチェックする必要があるバイトの値。
         * @return 該当側の種別。存在しない場合は「不明」和種別を返します。
         */
        public static StartupSendAlbumResult fromCode(byte code) {
            // A code other than 0x00, 0x01 and 0xFF falls through the loop to UNKNOWN, so parse
            // never stores null.
            for (StartupSendAlbumResult eachValue : StartupSendAlbumResult.values()) {
                if (code == eachValue.getCode()) return eachValue;
            }

            return UNKNOWN;
        }


        public byte getCode() {
            return code;
        }


        public TransferErrorCode toTransferErrorCode() {
            // Every result other than SUCCEED, FAILED included, maps to TransferErrorCode.UNKNOWN.
            if (this != StartupSendAlbumRes.StartupSendAlbumResult.SUCCEED) {
                return TransferErrorCode.UNKNOWN;
            } else {
                return TransferErrorCode.NONE;
            }
        }
    }
}
