/*
 * Frames one chunk of album data. A four-byte header holds the total chunk count and this chunk's
 * index, each as an unsigned big-endian 16-bit number, and the raw chunk bytes follow. parse
 * splits a received frame into those parts; a sender fills them with the setters before toBytes
 * rebuilds the frame.
 */
package com.zennolor.asc.cse.lch.welleza.command;

/**
 * 
 * <p>
 * DPPコマンド：アルバムデータの送信。
 * <p>
 * 
 */

public class SendAlbumDataReq implements DppCommand {

    private int total;
    private int index;
    private byte[] data;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
     */
    @Override
    public boolean parse(byte[] inBytes) {
        if (inBytes.length < 4) return false;
        // Masking with 0xFF stops sign extension. For example, bytes 0x01, 0x2C give a total of
        // 300, and a byte of 0x80 contributes 128 rather than -128.
        total = ((inBytes[0] & 0xFF) << 8) | (inBytes[1] & 0xFF);
        index = ((inBytes[2] & 0xFF) << 8) | (inBytes[3] & 0xFF);
        // A frame of exactly four bytes leaves an empty data array. The payload is copied, so
        // later changes to the input do not reach this command.
        data = new byte[inBytes.length - 4];
        System.arraycopy(inBytes, 4, data, 0, data.length);
        return true;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
     */
    @Override
    public byte[] toBytes() {
        byte[] sendDataCache = data;
        // Needs non-null data. Only the low 16 bits of total and index are written, so a total of
        // 70000 goes out as 4464.
        byte[] result = new byte[sendDataCache.length + 4];
        result[0] = (byte) (((total) >> 8) & 0xFF);
        result[1] = (byte) ((total) & 0xFF);
        result[2] = (byte) (((index) >> 8) & 0xFF);
        result[3] = (byte) ((index) & 0xFF);
        System.arraycopy(sendDataCache, 0, result, 4, sendDataCache.length);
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
        return CommandType.SEND_ALBUM_DATA_REQ;
    }


    public void setData(byte[] data) {
        // Stores the caller's array itself, so changes made to it after this call show up in
        // toBytes.
        this.data = data;
    }


    public void setIndex(int index) {
        this.index = index;
    }


    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        String dataLen = data == null ? "null" : data.length + "";
        return getType().name() + "(" + index + "/" + total + ", dataLen=" + dataLen + ")";
    }

}
