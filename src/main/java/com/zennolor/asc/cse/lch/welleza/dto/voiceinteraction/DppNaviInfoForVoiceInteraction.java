/*
 * Holds navigation information (source kind, mode, destination name, address, guide index and
 * guide count) and converts it to and from a compact byte record. toBytes and parse are mirror
 * images: two code bytes, two length-prefixed UTF-8 strings written and read through
 * ByteArrayUtil, then two single bytes. Parcelling wraps that record as an int length followed by
 * the bytes, and the Parcel constructor reverses this before calling parse.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.support.ByteArrayUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class DppNaviInfoForVoiceInteraction implements Parcelable, Serializable {
    private NaviInfoKind sourceKind;
    private NaviInfoMode mode;
    private String destinationName;
    private String address;
    private int guideIndex;
    private int guideCount;

    public static final Creator<DppNaviInfoForVoiceInteraction> CREATOR = new Creator<DppNaviInfoForVoiceInteraction>() {
        public DppNaviInfoForVoiceInteraction createFromParcel(
                Parcel in) {
            return new DppNaviInfoForVoiceInteraction(in);
        }

        public DppNaviInfoForVoiceInteraction[] newArray(int size) {
            return new DppNaviInfoForVoiceInteraction[size];
        }
    };

    public DppNaviInfoForVoiceInteraction() {
    }

    /**
     * The length must be read first because readByteArray fills a buffer of exactly the size that
     * was written. The fields end up holding whatever parse assigned.
     */
    public DppNaviInfoForVoiceInteraction(final Parcel in) {
        byte[] buf = new byte[in.readInt()];
        in.readByteArray(buf);
        parse(buf);
    }

    /**
     * Returns false only when a read throws IOException. Fields assigned before the failure keep
     * their new values, and the later ones keep their old values.
     */
    public boolean parse(byte[] buf) {

        InputStream in = new ByteArrayInputStream(buf);

        try {
            // InputStream.read() returns -1 at end of stream, and the byte cast turns that into
            // 0xff instead of raising an error.
            this.sourceKind = NaviInfoKind.fromCode((byte) in.read());
            this.mode = NaviInfoMode.fromCode((byte) in.read());
            this.destinationName = ByteArrayUtil.readLengthPrefixedString(in);
            this.address = ByteArrayUtil.readLengthPrefixedString(in);
            // Yields 0..255 for a present byte, or -1 when the stream is already exhausted;
            // toString prints the -1 as null.
            this.guideIndex = in.read();
            this.guideCount = in.read();
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    public byte[] toBytes() {

        byte[] sDestinationName = new byte[0];
        byte[] sAddress = new byte[0];

        try {
            // Both strings are encoded as UTF-8, a charset every Java runtime must support.
            sDestinationName = this.destinationName.getBytes("UTF-8");
            sAddress = this.address.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            // write(int) keeps only the low 8 bits, so a guideIndex of 300 would be stored as 44.
            out.write(this.sourceKind.getCode());
            out.write(this.mode.getCode());
            ByteArrayUtil.writeLengthPrefixedBytes(out, sDestinationName);
            ByteArrayUtil.writeLengthPrefixedBytes(out, sAddress);
            out.write(this.guideIndex);
            out.write(this.guideCount);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return out.toByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {

        // Negative values, such as the -1 from a short read, are shown as null.
        String sGuideIndex = (this.guideIndex >= 0) ? String.valueOf(this.guideIndex) : null;
        String sGuideCount = (this.guideCount >= 0) ? String.valueOf(this.guideCount) : null;

        return "("
                + this.sourceKind + ","
                + this.mode + ","
                + this.destinationName + ","
                + this.address + ","
                + sGuideIndex + ","
                + sGuideCount
                + ")";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the length before the bytes, in the order the Parcel constructor expects.
        byte[] buf = toBytes();
        dest.writeInt(buf.length);
        dest.writeByteArray(buf);
    }

}
