/*
 * Maps key release and press to one-byte codes and parcels them by code, decoding any unlisted
 * byte as UNKNOWN.
 */
package com.zennolor.asc.cse.lch.welleza.data;

import android.os.Parcel;
import android.os.Parcelable;

public enum KeyState implements Parcelable {
	RELEASE((byte) 0x00),
	PRESS((byte) 0x01),
	UNKNOWN((byte) 0xFF),
	;

	private byte code;

	private KeyState(byte code) {
		this.code = code;
	}

	/**
	 * 0x00 gives RELEASE and 0x01 gives PRESS; for any other byte the loop falls through to
	 * UNKNOWN.
	 */
	public static KeyState fromCode(byte code) {
		for (KeyState type : KeyState.values()) {
			if (type.getCode() == code) return type;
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
		// Writes the code, not the ordinal, so createFromParcel's fromCode sees the same value.
		dest.writeByte(this.getCode());
	}

	public static final Parcelable.Creator<KeyState> CREATOR = new Parcelable.Creator<KeyState>() {
		public KeyState createFromParcel(Parcel in) {
			return KeyState.fromCode(in.readByte());
		}

		public KeyState[] newArray(int size) {
			return new KeyState[size];
		}
	};
}
