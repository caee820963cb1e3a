/*
 * Result codes that travel through a Parcel as their single code byte; createFromParcel maps the
 * byte back with fromCode, so any unlisted byte becomes NG_ERROR_UNKNOWN, whose own code 0xff maps
 * back to itself.
 */
package com.zennolor.asc.cse.lch.welleza.dto;

import android.os.Parcel;
import android.os.Parcelable;

public enum DppResultCode implements Parcelable {
	OK((byte)0x00),
	NG_ERROR_FORMAT((byte)0x01),
	NG_ERROR_UNDEFINDED((byte)0x02),
	NG_ERROR_UNKNOWN((byte)0xff);

	private byte code;

	private DppResultCode(byte code) {this.code = code;}
	/**
	 * Linear scan over values(); the four codes are distinct, so at most one constant matches.
	 */
	public static DppResultCode fromCode(byte src) {
		for(DppResultCode rc : DppResultCode.values()) {
			if(src == rc.getCode()) {
				return rc;
			}
		}
		return NG_ERROR_UNKNOWN;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public byte getCode() {
		return code;
	}

	// implements Parcelable
	public static final Parcelable.Creator<DppResultCode> CREATOR = new Parcelable.Creator<DppResultCode>() {
		public DppResultCode createFromParcel(Parcel src) {return fromCode(src.readByte());}
		public DppResultCode[] newArray(int size) {return new DppResultCode[size];}
	};
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(getCode());
	}

}
