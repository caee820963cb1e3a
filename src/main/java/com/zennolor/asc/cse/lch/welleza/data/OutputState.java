/*
 * Output state keyed by a one-byte code, which is also its parcel form; decoding searches the
 * constants for a matching code and falls back to UNKNOWN, so reading a parcel never fails on an
 * unexpected byte.
 */
package com.zennolor.asc.cse.lch.welleza.data;

import android.os.Parcel;
import android.os.Parcelable;

public enum OutputState implements Parcelable {
	STOP((byte) 0x00),
	OUTPUT((byte) 0x01),
	UNKNOWN((byte) 0xFF),
	;

	private byte code;

	private OutputState(byte code) {
		this.code = code;
	}

	/**
	 * Linear search over values(): 0x01 yields OUTPUT, 0x7F matches nothing and yields UNKNOWN,
	 * and (byte) 0xFF, which is -1, matches UNKNOWN's own code.
	 */
	public static OutputState fromCode(byte code) {
		for (OutputState type : OutputState.values()) {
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
		dest.writeByte(this.getCode());
	}

	public static final Parcelable.Creator<OutputState> CREATOR = new Parcelable.Creator<OutputState>() {
		public OutputState createFromParcel(Parcel in) {
			return OutputState.fromCode(in.readByte());
		}

		public OutputState[] newArray(int size) {
			return new OutputState[size];
		}
	};
}
