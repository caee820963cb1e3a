/*
 * Reports an Android activity lifecycle stage as a one-byte code and carries it through a Parcel
 * as that byte.
 */
package com.zennolor.asc.cse.lch.welleza.dto;

import android.os.Parcel;
import android.os.Parcelable;

public enum DppAppState implements Parcelable {
	ACTIVITY_ONCREATE((byte) 0x00), ACTIVITY_ONSTAATE((byte) 0x01), ACTIVITY_ONRESUME((byte) 0x02), ACTIVITY_ONPAUSE(
			(byte) 0x03), ACTIVITY_ONSTOP((byte) 0x04), ACTIVITY_ONDESTROY((byte) 0x05), 
	ACTIVITY_ONRESTART((byte) 0x06),
	/**
	 * Its code 0xFF is stored as the byte -1. fromCode returns this constant both for that byte
	 * and for any code with no match, such as 0x07.
	 */
	UNKNOWN((byte) 0xFF), ;

	private byte code;

	private DppAppState(byte code) {
		this.code = code;
	}

	public static DppAppState fromCode(byte code) {
		DppAppState[] arr = DppAppState.values();
		for (DppAppState type : arr) {
			if (type.getCode() == code)
				return type;
		}
		return UNKNOWN;
	}

	public byte getCode() {
		return this.code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeByte(this.getCode());
	}

	public static final Parcelable.Creator<DppAppState> CREATOR = new Parcelable.Creator<DppAppState>() {
		public DppAppState createFromParcel(Parcel in) {
			return DppAppState.fromCode((byte) in.readByte());
		}
		public DppAppState[] newArray(int size) {
			return new DppAppState[size];
		}
	};
}
