/*
 * Maps the stopping and driving states to one-byte codes and parcels by code, so the order of the
 * constants does not affect the written form.
 */
package com.zennolor.asc.cse.lch.welleza.data;

import android.os.Parcel;
import android.os.Parcelable;

public enum DrivingStatus implements Parcelable {
	STOPPING((byte) 0x00),
	DRIVING((byte) 0x01),
	UNKNOWN((byte) 0xFF),
	;

	private byte code;

	private DrivingStatus(byte code) {
		this.code = code;
	}

	/**
	 * The byte 0x00 gives STOPPING, 0x01 gives DRIVING, and every other byte gives UNKNOWN.
	 */
	public static DrivingStatus fromCode(byte code) {
		for (DrivingStatus type : DrivingStatus.values()) {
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

	public static final Parcelable.Creator<DrivingStatus> CREATOR = new Parcelable.Creator<DrivingStatus>() {
		public DrivingStatus createFromParcel(Parcel in) {
			// Reads back the single byte that writeToParcel wrote and decodes it through fromCode.
			return DrivingStatus.fromCode(in.readByte());
		}

		public DrivingStatus[] newArray(int size) {
			return new DrivingStatus[size];
		}
	};
}
