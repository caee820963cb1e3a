package com.zennolor.asc.cse.lch.welleza.command;

/**
 * 
 * <p>
 * DPPコマンド：トラック操作通知（受信したバイトをそのまま保持）
 * <p>
 * 
 */

public class TrackOpNotification implements DppCommand {
    private byte[] data;

    @Override
    public boolean parse(byte[] inBytes) {
        data = inBytes;
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
     */
    @Override
    public byte[] toBytes() {
        return data;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
     */
    @Override
    public CommandType getType() {
        return CommandType.TRACK_OP_NOTIFICATION;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + (data == null ? 0 : data.length) + ")";
    }
}
