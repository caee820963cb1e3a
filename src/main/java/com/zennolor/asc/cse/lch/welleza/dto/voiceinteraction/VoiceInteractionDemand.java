package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

public enum VoiceInteractionDemand implements Parcelable{
	INPUT((byte)0),
	OUTPUT((byte)1);
	
	private byte code;
	private VoiceInteractionDemand(byte code){
		this.code = code;
	}
	/**
	 * Return the enum that corresponds to the given code.
	 * If no value can be found, {@link #INPUT} is returned.
	 * @param	code	Byte value.  Can be a valid code of this enum.
	 * @return	Corresponding enum.
	 */
	public static VoiceInteractionDemand fromCode(byte code){
		for(VoiceInteractionDemand value : values()){
			if(value.getCode() == code){
				return value;
			}
		}
		return INPUT;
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
	
	public static final Parcelable.Creator<VoiceInteractionDemand> CREATOR = 
		new Parcelable.Creator<VoiceInteractionDemand>(){
			@Override
			public VoiceInteractionDemand createFromParcel(final Parcel source) {
				return VoiceInteractionDemand.fromCode(source.readByte());
			}
		
			@Override
			public VoiceInteractionDemand[] newArray(final int size) {
				return new VoiceInteractionDemand[size];
			}		
		};
}
