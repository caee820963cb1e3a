/*
 * Maps each audio source kind to a one-byte code and carries it across Android Parcels as that
 * single byte. writeToParcel writes the code, and CREATOR reads one byte back and resolves it with
 * fromCode. A parcelled value therefore comes back as the first constant declared with the same
 * code, and a byte with no matching constant comes back as UNKNOWN.
 */
package com.zennolor.asc.cse.lch.welleza.dto.remotecontrol;

import android.os.Parcel;
import android.os.Parcelable;

public enum AudioSource implements Parcelable {
	AUDIO_OFF((byte) 0x00),
	TV((byte) 0x01),
	DISC((byte) 0x02),
	CD((byte) 0x03),
	DVD((byte) 0x04),
	BLURAY((byte) 0x05),
	RADIO((byte) 0x06),
	FM((byte) 0x07),
	AM((byte) 0x08),
	TRANSPORTATION_INFORMATION((byte) 0x09),
	SD((byte) 0x0a),
	SD_AUDIO((byte) 0x0b),
	SD_VIDEO((byte) 0x0c),
	MEMORY_MUSIC((byte) 0x0d),
	HDD_MUSIC((byte) 0x0e),
	IPOD_USB((byte) 0x0f),
	IPOD((byte) 0x10),
	USB((byte) 0x11),
	VTR((byte) 0x12),
	CAMERA((byte) 0x13),
	HDMI((byte) 0x14),
	DRIVEPASS((byte) 0x15),
	HANDSFREE((byte) 0x16),
	BLUETOOTH_AUDIO((byte) 0x17),
	MP3_WMA((byte) 0x18),
	AUX((byte) 0x19),
	WALKMAN((byte) 0x1a),
	DRIVE_RECORDER((byte) 0x1b),
	RECORDER_LINK((byte) 0x1c),
	ANDROID_AUTO((byte) 0x1d),
	APPLE_CARPLAY((byte) 0x1e),
	INTERNET_VIDEO((byte) 0x1f),
	SOURCE_CHANGING((byte) 0x80),
	/**
	 * UNKNOWN and INVALID share the code 0xff, and fromCode returns the first match in declaration
	 * order. So byte 0xff always resolves to UNKNOWN, and an INVALID written to a parcel reads
	 * back as UNKNOWN.
	 */
	UNKNOWN((byte) 0xff),
	INVALID((byte) 0xff);

    private byte code;

    private AudioSource(byte code) {
        this.code = code;
    }

    /**
     * Scans values() in declaration order and compares signed bytes on both sides, so the high
     * codes still match. For example, (byte) 0x80 returns SOURCE_CHANGING, while 0x20, which no
     * constant uses, falls through to UNKNOWN.
     */
    public static AudioSource fromCode(byte code) {
        for (AudioSource b : AudioSource.values()) {
            if (b.getCode() == code) {
                return b;
            }
        }
        return UNKNOWN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public byte getCode() {
        return code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(getCode());
    }

    public static final Parcelable.Creator<AudioSource> CREATOR = new Parcelable.Creator<AudioSource>() {
        @Override
        public AudioSource createFromParcel(Parcel in) {
        	return AudioSource.fromCode(in.readByte());
        }

        @Override
        public AudioSource[] newArray(int size) {
            return new AudioSource[size];
        }
    };
}
