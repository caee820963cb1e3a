/*
 * Represents the launcher start request, which carries no payload. parse accepts any input without
 * reading it and always reports success, and toBytes always produces an empty array, so the
 * command is fully described by its type code.
 */
package com.zennolor.asc.cse.lch.welleza.command;

/**
 * 
 * <p>
 * DPPコマンド：ランチャ起動要求
 * <p>
 * 
 */

public class LauncherStartupReq implements DppCommand {

    @Override
    public boolean parse(byte[] inBytes) {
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
        return CommandType.LAUNCHER_STARTUP_REQ;
    }

    @Override
    public String toString() {
        return getType().name() + "()";
    }
}
