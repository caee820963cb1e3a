/*
 * Packs the navigation voice-reading state into a fixed 1000-byte record and parses it back using
 * the same offsets. Byte 0 holds the status and byte 1 the view type, and bytes 2 and 3 hold a
 * two-byte field. Only for READING_LIST, bytes 4 to 7 hold the on/off switch, speed, pitch and
 * offset. Parcels carry the record as an int length followed by the bytes, so parse and toBytes
 * must agree on every offset.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.support.ByteArrayUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class DppNaviStateForVoiceInteraction implements Parcelable, Serializable {

    // ナビステータス種別
    private NaviStatus status;
    // 表示種別
    private NaviViewType viewType;
    // スキップ文字列バイト数
    private byte[] text;

    // 読み上げON/OFF
    private NaviSwitchState switchState;
    // 読み上げ速度
    private int speed;
    // 読み上げ音程
    private int pitch;
    /**
     * Byte 7 of the record; it is set only for the READING_LIST view.
     */
    private int offset;

    public static final Creator<DppNaviStateForVoiceInteraction> CREATOR = new Creator<DppNaviStateForVoiceInteraction>() {
        public DppNaviStateForVoiceInteraction createFromParcel(
                Parcel in) {
            return new DppNaviStateForVoiceInteraction(in);
        }

        public DppNaviStateForVoiceInteraction[] newArray(int size) {
            return new DppNaviStateForVoiceInteraction[size];
        }
    };

    public DppNaviStateForVoiceInteraction() {
    }

    /**
     * Reads the length, then the bytes, then parses. A record that is not 1000 bytes long leaves
     * every field unset.
     */
    public DppNaviStateForVoiceInteraction(final Parcel in) {
        byte[] buf = new byte[in.readInt()];
        in.readByteArray(buf);
        parse(buf);
    }

    public boolean parse(byte[] buf) {

        // only fixed-length 1000-byte records are accepted
        if (buf.length != 1000) {
            return false;
        }

        // A status byte that matches no constant falls back to OK.
        this.status = NaviStatus.OK;
        for (NaviStatus value : NaviStatus.values()) {
            if (buf[0] == value.getCode()) {
                this.status = value;
                break;
            }
        }

        // An unmatched view type falls back to READING_LIST, so bytes 4 to 7 are still parsed for
        // it.
        this.viewType = NaviViewType.READING_LIST;
        for (NaviViewType value : NaviViewType.values()) {
            if (buf[1] == value.getCode()) {
                this.viewType = value;
                break;
            }
        }

        // text holds the raw two bytes at offsets 2 and 3, not string content; they are passed to
        // readVariableInt to obtain byteSize.
        this.text = new byte[2];
        System.arraycopy(buf, 2, this.text, 0, this.text.length);
        int byteSize = ByteArrayUtil.readVariableInt(this.text);

        // Only values from 0 to 997 keep text. Otherwise text becomes null, which leaves bytes 2
        // and 3 zero in toBytes and prints null in toString.
        if ((byteSize < 0) || (997 < byteSize)) {
            this.text = null;
        }

        switch (this.viewType) {
            case READING_LIST:
                // Only 0x00 means OFF; any other byte counts as ON.
                this.switchState = (buf[4] == 0x00) ? NaviSwitchState.OFF :
                        NaviSwitchState.ON;
                // These are signed bytes, so 0x80 to 0xff become -128 to -1; 0xc8, for example,
                // becomes -56, which toString prints as null.
                this.speed = buf[5];
                this.pitch = buf[6];
                this.offset = buf[7];
                break;

            // Other view types leave switchState, speed, pitch and offset unchanged, which on a
            // fresh object means null or 0.
            default:
                break;
        }

        return true;
    }

    public byte[] toBytes() {

        // Bytes 8 to 999 are never written and stay zero.
        byte[] buf = new byte[1000];

        // status and viewType must be non-null, for example after a successful parse.
        buf[0] = this.status.getCode();
        buf[1] = this.viewType.getCode();
        if (this.text != null) {
            // Copies at most two bytes, so a longer text never spills past offset 3.
            System.arraycopy(this.text, 0, buf, 2, Math.min(this.text.length, 2));
        }

        switch (this.viewType) {
            case READING_LIST:
                // For READING_LIST, switchState must be set, because its code is written
                // unconditionally.
                buf[4] = this.switchState.getCode();
                // The cast keeps the low 8 bits only, so a speed of 300 is stored as 44, and 200
                // reads back as -56.
                buf[5] = (byte) this.speed;
                buf[6] = (byte) this.pitch;
                buf[7] = (byte) this.offset;
                break;

            default:
                break;
        }

        return buf;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        String sText = null;
        try {
            // Decodes the two raw bytes as UTF-8 characters purely for display.
            if (this.text != null)
                sText = new String(this.text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String sSpeed = (this.speed >= 0) ? String.valueOf(this.speed) : null;
        String sPitch = (this.pitch >= 0) ? String.valueOf(this.pitch) : null;
        String sOffset = (this.offset >= 0) ? String.valueOf(this.offset) : null;

        return "("
                + this.status + ","
                + sText + ","
                + this.viewType + ","
                + this.switchState + ","
                + sSpeed + ","
                + sPitch + ","
                + sOffset
                + ")";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Always 1000 bytes, preceded by the length that the Parcel constructor reads first.
        byte[] buf = toBytes();
        dest.writeInt(buf.length);
        dest.writeByteArray(buf);
    }

}
