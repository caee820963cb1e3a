/*
 * Identifies a known application by a one-byte code and parcels it as that byte; codes with no
 * match decode to UNKNOWN.
 */
package com.zennolor.asc.cse.lch.welleza.dto;

import android.os.Parcel;
import android.os.Parcelable;

public enum DppAppName implements Parcelable{
	COCOICO((byte) 0x00),
	DRIVE_PASS((byte) 0x01),
	YAHOO_NEWS((byte) 0x02),
	TITLE_FINGER((byte) 0x03),
	MUSIC_PLAYER((byte) 0x04),
	VIDEO_PLAYER((byte) 0x05),
	LETS_DOGA((byte) 0x06),
	FB_CONNECT((byte) 0x07),
	VOICE_INTERACTION((byte) 0x08),
	REMOTE_CONTROLLER((byte) 0x09),
	MID_PF_REMOTE_CONTROLLER((byte) 0x0A),
	/**
	 * As a byte, 0xFF is -1, so fromCode receiving -1 matches this constant directly.
	 */
	UNKNOWN((byte) 0xFF),
	;
	
	private byte code;
	private DppAppName(byte code){
		this.code = code;
	}
	/**
	 * Searches the constants in turn; any code without a match, for example 0x0B, also yields
	 * UNKNOWN.
	 */
	public static DppAppName fromCode(byte code){
		DppAppName[] arr = DppAppName.values();
		for(DppAppName type : arr){
			if(type.getCode() == code) return type;
		}
		return UNKNOWN;
	}
	public byte getCode(){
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
	public static final Parcelable.Creator<DppAppName> CREATOR = new Parcelable.Creator<DppAppName>() {
		public DppAppName createFromParcel(Parcel in) {
			return DppAppName.fromCode((byte)in.readByte());
		}
		public DppAppName[] newArray(int size) {
			return new DppAppName[size];
		}
	};
}
