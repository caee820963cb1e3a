package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

public enum VoiceInteractionEvent implements Parcelable {
	OPEN_DONE((byte)0),
	CLOSE_DONE((byte)1),
	STOP((byte)2),
	STOP_DONE((byte)3),
	SCENARIO((byte)4),
	ABORT((byte)5),
	SR_LISTEN((byte)6),
	SR_START((byte)7),
	SR_STOP((byte)8),
	SR_DONE((byte)9),
	SR_LEVEL((byte)10),
	TS_START((byte)11),
	TS_DONE((byte)12),
	SP_START((byte)13),
	SP_DONE((byte)14);
	
	
	private byte code;
	private VoiceInteractionEvent(byte code){
		this.code = code;
	}
	/**
	 * Return the enum that corresponds to the given code.
	 * If no value can be found, {@link #OPEN_DONE} is returned.
	 * @param	code	Byte value.  Can be a valid code of this enum.
	 * @return	Corresponding enum.
	 */
	public static VoiceInteractionEvent fromCode(byte code){
		for(VoiceInteractionEvent value : values()){
			if(value.getCode() == code){
				return value;
			}
		}
		return OPEN_DONE;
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


	public static final Parcelable.Creator<VoiceInteractionEvent> CREATOR = 
		new Parcelable.Creator<VoiceInteractionEvent>(){
			@Override
			public VoiceInteractionEvent createFromParcel(final Parcel source) {
				return VoiceInteractionEvent.fromCode(source.readByte());
			}
		
			@Override
			public VoiceInteractionEvent[] newArray(final int size) {
				return new VoiceInteractionEvent[size];
			}		
		};
}
