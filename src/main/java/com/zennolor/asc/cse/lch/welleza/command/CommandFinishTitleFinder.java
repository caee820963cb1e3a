/*
 * Carries the title-finder cancel command as one uninterpreted byte. parse accepts only a one-byte
 * array and stores it, and toBytes wraps the stored byte back into a one-element array, so a
 * parsed command serializes to the same byte.
 */
package com.zennolor.asc.cse.lch.welleza.command;

/**
 * <p>DPPコマンド：タイトルファインダーのキャンセル。</p>
 *
 */
public class CommandFinishTitleFinder implements DppCommand {

    private byte payload;

    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
     */
    @Override
    public boolean parse(byte[] bytes) {
        // Any other length, including zero, returns false and keeps the previous payload. Before
        // any successful parse the payload is 0, so toBytes then yields {0}.
        if (bytes.length != 1) return false;
        payload = bytes[0];
        return true;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
     */
    @Override
    public byte[] toBytes() {
        return new byte[]{payload};
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
     */
    @Override
    public CommandType getType() {
        return CommandType.COMMAND_FINISH_TITLE_FINDER;
    }

    public byte getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + payload + ")";
    }

}
