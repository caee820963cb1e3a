package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

public enum VoiceInteractionErrorReason implements Parcelable{
	SERVER_BUSY((byte)2),
	OUTSIDE_RANGE((byte)3),
	OTHER_NETWORK_ERROR((byte)4),
	LIBRARY_FATAL_ERROR((byte)5),
	NO_RESPONSE((byte)7),
	OTHER_ERROR((byte)-1);
	
	
	private byte code;
	private VoiceInteractionErrorReason(byte code){
		this.code = code;
	}
	/**
	 * Return the enum that corresponds to the given code.
	 * If no value can be found, {@link #OTHER_ERROR} is returned.
	 * @param	code	Byte value.  Can be a valid code of this enum.
	 * @return	Corresponding enum.
	 */
	public static VoiceInteractionErrorReason fromCode(byte code){
		for(VoiceInteractionErrorReason value : values()){
			if(value.getCode() == code){
				return value;
			}
		}
		return OTHER_ERROR;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	public byte getCode(){
		return code;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(getCode());
	}
	
	public static final Parcelable.Creator<VoiceInteractionErrorReason> CREATOR = 
		new Parcelable.Creator<VoiceInteractionErrorReason>(){
			@Override
			public VoiceInteractionErrorReason createFromParcel(final Parcel source) {
				return VoiceInteractionErrorReason.fromCode(source.readByte());
			}
		
			@Override
			public VoiceInteractionErrorReason[] newArray(final int size) {
				return new VoiceInteractionErrorReason[size];
			}		
		};
}
