/*
 * Maps remote-control error kinds to one-byte codes and parcels each as that byte. Bytes that
 * match no known error resolve to UNKNOWN.
 */
package com.zennolor.asc.cse.lch.welleza.dto.remotecontrol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The codes are distinct and need not be contiguous or ascending, because lookup compares each
 * constant in turn.
 */
public enum RemoteControlError implements Parcelable {
	SOURSE_CHANGE_FAILED((byte) 0x5f),
	NO_RESPONSE((byte) 0x5e),
	UNKNOWN((byte) 0xfd);

    private byte code;

    private RemoteControlError(byte code) {
        this.code = code;
    }

    /**
     * Only 0x5f and 0x5e map to specific errors; every other byte, including UNKNOWN's own 0xfd,
     * returns UNKNOWN.
     */
    public static RemoteControlError fromCode(byte code) {
        for (RemoteControlError b : RemoteControlError.values()) {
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

    public static final Parcelable.Creator<RemoteControlError> CREATOR = new Parcelable.Creator<RemoteControlError>() {
        @Override
        public RemoteControlError createFromParcel(Parcel in) {
        	return RemoteControlError.fromCode(in.readByte());
        }

        @Override
        public RemoteControlError[] newArray(int size) {
            return new RemoteControlError[size];
        }
    };
}
