package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

public enum VoiceInteractionFailureReason implements Parcelable{
	NONE((byte)0);
	
	private byte code;
	private VoiceInteractionFailureReason(byte code){
		this.code = code;
	}
	/**
	 * Return the enum that corresponds to the given code.
	 * If no value can be found, {@link #NONE} is returned.
	 * @param	code	Byte value.  Can be a valid code of this enum.
	 * @return	Corresponding enum.
	 */
	public static VoiceInteractionFailureReason fromCode(byte code){
		for(VoiceInteractionFailureReason value : values()){
			if(value.getCode() == code){
				return value;
			}
		}
		
		return NONE;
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

	public static final Parcelable.Creator<VoiceInteractionFailureReason> CREATOR = 
		new Parcelable.Creator<VoiceInteractionFailureReason>(){
			@Override
			public VoiceInteractionFailureReason createFromParcel(final Parcel source) {
				return VoiceInteractionFailureReason.fromCode(source.readByte());
			}
		
			@Override
			public VoiceInteractionFailureReason[] newArray(final int size) {
				return new VoiceInteractionFailureReason[size];
			}		
		};
}
