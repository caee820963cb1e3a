/*
 * Holds the raw payload of a frame as is, along with a ParseStatus that callers set. The status
 * starts as NONE and is used only in toString.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import app.common.support.ByteArrayUtil;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.util.ArrayList;
import java.util.List;

public class UnknownData implements BtMessage
{
    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<>();
    private byte[] data;
    private ParseStatus status;

    static {
        UnknownData.compatibilityVersions.add(new DppCompatibilityVersionModel(0, 0, 0));
    }

    public UnknownData() {
        this.status = ParseStatus.NONE;
    }

    @Override
    public boolean parse(final byte[] array) {
        // Java evaluates arguments left to right, so data is assigned its new array before
        // data.length is read. The copy has the input's length, and parse accepts any length,
        // including empty.
        System.arraycopy(array, 0, this.data = new byte[array.length], 0, this.data.length);
        return true;
    }

    @Override
    public byte[] toBytes() {
        if (this.data == null) {
            return new byte[0];
        }
        // Returns the stored array itself, so a caller that changes it changes this message's
        // data.
        return this.data;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.UNKNOWN;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return UnknownData.compatibilityVersions;
    }

    public void setData(final byte[] data) {
        // Keeps the given reference without copying it.
        this.data = data;
    }

    public void setStatus(final ParseStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return this.getType().name() + "(" + this.status + "," + ByteArrayUtil.bytesToHex(this.data) + ")";
    }

    public enum ParseStatus
    {
        NONE,
        UNKNOWN_DATATYPE,
        BAD_CHECKSUM,
        PARSE_FAILED;

    }
}
