/*
 * Holds the total size for an album-send start request. parse fills it from the payload and
 * setTotalSize fills it before toBytes; both use the same byte order, so a parsed value
 * round-trips.
 */
package com.zennolor.asc.cse.lch.welleza.command;

/**
 * 
 * <p>
 * DPPコマンド：アルバム送信開始要求（総サイズ4バイト、上位バイトから）
 * <p>
 * 
 */

public class StartupSendAlbumReq implements DppCommand {
    private int totalSize;

    @Override
    public boolean parse(byte[] inBytes) {
        if (inBytes.length != 4) return false;
        // A size of 70000 arrives as 0x00, 0x01, 0x11, 0x70. Because the result is a signed 32-bit
        // int, a first byte of 0x80 or above gives a negative size.
        totalSize = ((inBytes[0] & 0xFF) << 24) | ((inBytes[1] & 0xFF) << 16) | ((inBytes[2] & 0xFF) << 8)
                | (inBytes[3] & 0xFF);
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
     */
    @Override
    public byte[] toBytes() {
        return new byte[] { (byte) ((totalSize >> 24) & 0xFF), (byte) ((totalSize >> 16) & 0xFF),
                (byte) ((totalSize >> 8) & 0xFF), (byte) (totalSize & 0xFF) };
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
     */
    @Override
    public CommandType getType() {
        return CommandType.STARTUP_SEND_ALBUM_REQ;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + totalSize + ")";
    }
}
