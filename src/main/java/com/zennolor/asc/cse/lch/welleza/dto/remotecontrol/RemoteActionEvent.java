/*
 * Defines the three phases of a remote button press with one-byte codes starting at 0x01. Each
 * phase is parcelled as that byte and read back through fromCode.
 */
package com.zennolor.asc.cse.lch.welleza.dto.remotecontrol;

import android.os.Parcel;
import android.os.Parcelable;

public enum RemoteActionEvent implements Parcelable {
	PRESS_START((byte) 0x01),
	PRESSING((byte) 0x02),
	RELEASE((byte) 0x03);

    private byte code;

    private RemoteActionEvent(byte code) {
        this.code = code;
    }

    /**
     * There is no unknown constant here: any byte that matches no phase, including 0x00, falls
     * back to RELEASE. A stray or corrupt code therefore reads as the end of a press.
     */
    public static RemoteActionEvent fromCode(byte code) {
        for (RemoteActionEvent b : RemoteActionEvent.values()) {
            if (b.getCode() == code) {
                return b;
            }
        }
        return RELEASE;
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

    public static final Parcelable.Creator<RemoteActionEvent> CREATOR = new Parcelable.Creator<RemoteActionEvent>() {
        @Override
        public RemoteActionEvent createFromParcel(Parcel in) {
        	return RemoteActionEvent.fromCode(in.readByte());
        }

        @Override
        public RemoteActionEvent[] newArray(int size) {
            return new RemoteActionEvent[size];
        }
    };
}
