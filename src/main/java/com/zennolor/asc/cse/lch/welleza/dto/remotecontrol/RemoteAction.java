/*
 * Maps remote-control actions to one-byte codes and parcels each action as that byte. Reading a
 * parcel resolves the byte through fromCode, so unmatched codes come back as UNKNOWN.
 */
package com.zennolor.asc.cse.lch.welleza.dto.remotecontrol;

import android.os.Parcel;
import android.os.Parcelable;

public enum RemoteAction implements Parcelable {
	VOLUME_UP((byte) 0x00),
	VOLUME_DOWN((byte) 0x01),
	MUTE((byte) 0x02),
	TRACK_UP((byte) 0x03),
	TRACK_DOWN((byte) 0x04),
	CHANGE_SOURSE((byte) 0x05),
	AUDIO((byte) 0x06),
	CURRENT_LOCATION((byte) 0x07),
	UNKNOWN((byte) 0xff);

    private byte code;

    private RemoteAction(byte code) {
        this.code = code;
    }

    /**
     * Linear scan in declaration order. For example, 0x07 returns CURRENT_LOCATION, while 0x08,
     * which no constant uses, returns UNKNOWN (code 0xff).
     */
    public static RemoteAction fromCode(byte code) {
        for (RemoteAction b : RemoteAction.values()) {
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

    public static final Parcelable.Creator<RemoteAction> CREATOR = new Parcelable.Creator<RemoteAction>() {
        @Override
        public RemoteAction createFromParcel(Parcel in) {
        	return RemoteAction.fromCode(in.readByte());
        }

        @Override
        public RemoteAction[] newArray(int size) {
            return new RemoteAction[size];
        }
    };
}
