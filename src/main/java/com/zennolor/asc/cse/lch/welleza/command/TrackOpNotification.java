/*
 * Keeps a track-operation payload as raw bytes through UnknownCommand and changes only the
 * reported type. Because of that, toString prints TRACK_OP_NOTIFICATION with the byte count.
 */
package com.zennolor.asc.cse.lch.welleza.command;

/**
 * 
 * <p>
 * DPPコマンド：トラック操作通知（受信したバイトをそのまま保持）
 * <p>
 * 
 */

public class TrackOpNotification extends UnknownCommand {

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
}
