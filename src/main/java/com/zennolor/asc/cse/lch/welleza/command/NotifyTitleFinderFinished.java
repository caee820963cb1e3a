/*
 * Carries the title-finder finished notification as one uninterpreted status byte. parse accepts
 * exactly one byte and stores it, toBytes returns it alone, and toString prints it as a signed
 * decimal.
 */
package com.zennolor.asc.cse.lch.welleza.command;

public class NotifyTitleFinderFinished implements DppCommand {
    private byte status;

    @Override
    public boolean parse(byte[] bytes) {
        if (bytes.length != 1) return false;
        status = bytes[0];
        return true;
    }

    @Override
    public byte[] toBytes() {
        return new byte[]{status};
    }

    @Override
    public CommandType getType() {
        return CommandType.NOTIFY_TITLE_FINDER_FINISHED;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + status + ")";
    }
}
