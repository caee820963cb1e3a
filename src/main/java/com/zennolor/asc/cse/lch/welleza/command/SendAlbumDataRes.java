/*
 * Decodes the fixed six-byte acknowledgement for an album data chunk: total and index as unsigned
 * big-endian 16-bit numbers, then a TransferResult code and a raw flag byte. The getters expose
 * the parsed values. The nested enum's toTransferErrorCode folds the result into TransferErrorCode
 * so callers can treat any non-success the same way. There are no setters, so an instance is
 * filled only by parse.
 */
package com.zennolor.asc.cse.lch.welleza.command;

import com.zennolor.asc.cse.lch.welleza.data.TransferErrorCode;

public class SendAlbumDataRes implements DppCommand {

    private int total;
    private int index;
    private TransferResult result;
    private byte flag;

    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
     */
    @Override
    public boolean parse(byte[] inBytes) {
        // The length must be exactly six. For example, {0x00, 0x05, 0x00, 0x02, 0x00, 0x7F} gives
        // total 5, index 2, SUCCEED and flag 127.
        if (inBytes.length != 6) return false;
        total = ((inBytes[0] & 0xFF) << 8) | (inBytes[1] & 0xFF);
        index = ((inBytes[2] & 0xFF) << 8) | (inBytes[3] & 0xFF);
        result = TransferResult.fromCode(inBytes[4]);
        flag = inBytes[5];
        return true;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
     */
    @Override
    public byte[] toBytes() {
        // This local array shadows the result field, so the field is read as this.result below.
        // parse must have run first, or that field is null.
        byte[] result = new byte[6];
        result[0] = (byte) (((total) >> 8) & 0xFF);
        result[1] = (byte) ((total) & 0xFF);
        result[2] = (byte) (((index) >> 8) & 0xFF);
        result[3] = (byte) ((index) & 0xFF);
        result[4] = this.result.getCode();
        result[5] = flag;
        return result;
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
     */
    @Override
    public CommandType getType() {
        return CommandType.SEND_ALBUM_DATA_RES;
    }


    public byte getFlag() {
        return flag;
    }

    public TransferResult getResult() {
        return result;
    }

    public int getIndex() {
        return index;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        // The index comes before the total, so chunk 2 of 5 prints as 2/5.
        return getType().name() + "(" + index + "/" + total + "," + result + "," + flag + ")";
    }

    /**
     * 
     * <p>
     * コマンドの解析結果。
     * </p>
     * 
     */

    public static enum TransferResult {

        SUCCEED((byte) 0x00), FAILED((byte) 0x01), UNKNOWN((byte) 0xFF);

        private byte code;


        private TransferResult(byte code) {
            this.code = code;
        }


        /**
         * 該当するバイトの値の転送結果を取得します。
         * 
         * @param code
         *            該当をチェックする必要があるバイトの値。
         * @return 該当側の種別。存在しない場合は「不明」和種別を返します。
         */
        public static TransferResult fromCode(byte code) {
            for (TransferResult eachValue : TransferResult.values()) {
                if (code == eachValue.getCode()) return eachValue;
            }

            return UNKNOWN;
        }


        public byte getCode() {
            return code;
        }


        public TransferErrorCode toTransferErrorCode() {
            // SUCCEED maps to NONE. FAILED and UNKNOWN both map to TransferErrorCode.UNKNOWN, so
            // the difference between them is lost here.
            if (this != SendAlbumDataRes.TransferResult.SUCCEED) {
                return TransferErrorCode.UNKNOWN;
            } else {
                return TransferErrorCode.NONE;
            }
        }
    }
}
