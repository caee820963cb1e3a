/*
 * Encodes one touch sample as an 8-byte data frame: a phase code at index 3, and X and Y
 * coordinates as two-byte unsigned values at indexes 4 and 6. parse fills the phase and
 * coordinates from a frame and toBytes writes them back. The phase is set only by parse, so
 * toBytes needs parse to have run first.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import app.common.support.ByteArrayUtil;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.util.ArrayList;
import java.util.List;

public class TouchEvent implements BtMessage
{
    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<>();
    private TouchPhase phase;
    private int touchX;
    private int touchY;

    static {
        TouchEvent.compatibilityVersions.add(new DppCompatibilityVersionModel(2, 0, 0));
    }

    @Override
    public boolean parse(final byte[] array) {
        // Any other length returns false and leaves the earlier phase and coordinates in place.
        if (array.length != 8) {
            return false;
        }
        // An unrecognised phase byte falls back to TOUCH_END rather than failing the parse.
        this.phase = TouchPhase.TOUCH_END;
        for (final TouchPhase touchPhase : TouchPhase.values()) {
            if (array[3] == touchPhase.getCode()) {
                this.phase = touchPhase;
                break;
            }
        }
        this.touchX = ByteArrayUtil.readUnsignedShortLE(array, 4);
        this.touchY = ByteArrayUtil.readUnsignedShortLE(array, 6);
        return true;
    }

    @Override
    public byte[] toBytes() {
        // Bytes 0 to 2 stay zero here and are never read by parse.
        final byte[] array = new byte[8];
        array[3] = this.phase.getCode();
        ByteArrayUtil.writeUnsignedShortLE(this.touchX, array, 4);
        ByteArrayUtil.writeUnsignedShortLE(this.touchY, array, 6);
        return array;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.TOUCH_EVENT;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return TouchEvent.compatibilityVersions;
    }

    @Override
    public String toString() {
        return this.getType() + "(" + this.phase + "," + this.touchX + "," + this.touchY + ")";
    }

    public enum TouchPhase
    {
        TOUCH_START((byte)0),
        TOUCH_UPDATE((byte)1),
        TOUCH_END((byte)2);

        private byte code;

        private TouchPhase(final byte code) {
            this.code = code;
        }

        public byte getCode() {
            return this.code;
        }
    }
}
