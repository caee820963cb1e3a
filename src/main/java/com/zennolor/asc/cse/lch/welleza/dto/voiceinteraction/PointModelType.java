package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

public enum PointModelType implements Parcelable{
	DESTINATION((byte)0),
	TRANSITION((byte)1);
	
	private byte code;
	private PointModelType(byte code){
		this.code = code;
	}
	
	/**
	 * Return the enum that corresponds to the given code.
	 * If no value can be found, {@link #DESTINATION} is returned.
	 * @param	code	Byte value.  Can be a valid code of this enum.
	 * @return	Corresponding enum.
	 */
	public static PointModelType fromCode(byte code){
		for(PointModelType value : values()){
			if(code == value.getCode()){
				return value;
			}
		}
		return DESTINATION;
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
	
	public static final Parcelable.Creator<PointModelType> CREATOR =
		new Parcelable.Creator<PointModelType>() {
			@Override
			public PointModelType createFromParcel(Parcel source) {
				return PointModelType.fromCode(source.readByte());
			}

			@Override
			public PointModelType[] newArray(int size) {
				return new PointModelType[size];
			}
		};
}
