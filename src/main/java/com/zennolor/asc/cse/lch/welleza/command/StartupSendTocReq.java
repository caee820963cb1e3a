/*
 * Represents a TOC-send start request with no payload, so toBytes always yields an empty array.
 */
package com.zennolor.asc.cse.lch.welleza.command;

/**
 * 
 * <p>
 * DPPコマンド：TOC送信開始要求
 * <p>
 * 
 */

public class StartupSendTocReq implements DppCommand {

    @Override
    public boolean parse(byte[] inBytes) {
        // Accepts and ignores any input, including a non-empty array, because the command holds no
        // fields.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
     */
    @Override
    public byte[] toBytes() {
        return new byte[0];
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
     */
    @Override
    public CommandType getType() {
        return CommandType.STARTUP_SEND_TOC_REQ;
    }

    @Override
    public String toString() {
        return getType().name() + "()";
    }
}
