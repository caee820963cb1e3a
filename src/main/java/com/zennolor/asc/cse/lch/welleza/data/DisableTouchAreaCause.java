/*
 * Maps touch-disable causes to one-byte codes and parcels them by code rather than by ordinal, so
 * reading goes back through fromCode.
 */
package com.zennolor.asc.cse.lch.welleza.data;

import android.os.Parcel;
import android.os.Parcelable;

public enum DisableTouchAreaCause implements Parcelable {
	UNKNOWN((byte) 0xFF),
	;

	private byte code;

	private DisableTouchAreaCause(byte code) {
		this.code = code;
	}

	/**
	 * UNKNOWN is the only constant, so every byte, 0xFF or not, comes back as UNKNOWN.
	 */
	public static DisableTouchAreaCause fromCode(byte code) {
		for (DisableTouchAreaCause type : DisableTouchAreaCause.values()) {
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
		// Writes one byte, which createFromParcel reads back with readByte.
		dest.writeByte(this.getCode());
	}

	public static final Parcelable.Creator<DisableTouchAreaCause> CREATOR = new Parcelable.Creator<DisableTouchAreaCause>() {
		public DisableTouchAreaCause createFromParcel(Parcel in) {
			return DisableTouchAreaCause.fromCode(in.readByte());
		}

		public DisableTouchAreaCause[] newArray(int size) {
			return new DisableTouchAreaCause[size];
		}
	};
}
