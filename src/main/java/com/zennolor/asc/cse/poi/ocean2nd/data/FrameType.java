/*
 * Maps a one-byte frame code to one of three frame kinds. fromCode scans the constants in order
 * and returns null when the byte matches none of them.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

public enum FrameType
{
    ACK((byte)0xF0),
    ERROR((byte)0xF4),
    DATA((byte)0);

    private byte code;

    private FrameType(final byte code) {
        this.code = code;
    }

    public static FrameType fromCode(final byte b) {
        for (final FrameType frameType : values()) {
            if (b == frameType.getCode()) {
                return frameType;
            }
        }
        return null;
    }

    public byte getCode() {
        return this.code;
    }
}
