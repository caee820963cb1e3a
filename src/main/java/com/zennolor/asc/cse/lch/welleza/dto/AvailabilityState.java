/*
 * Maps one-byte availability codes to states and back; fromCode compares the byte with each
 * constant's code and falls back to UNKNOWN when none matches.
 */
package com.zennolor.asc.cse.lch.welleza.dto;

public enum AvailabilityState {
	UNKNOWN((byte)0xff),
	UNAVAILABLE((byte)0x00),
	AVAILABLE((byte)0x01),
	VERSION_MISMATCH((byte)0x02);

	private byte code;

	private AvailabilityState(byte code) {this.code = code;}
	public static AvailabilityState fromCode(byte from) {
		for(AvailabilityState tp : AvailabilityState.values()) {
			if(from == tp.getCode()) {
				return tp;
			}
		}
		return UNKNOWN;
	}

	public byte getCode() {return code;}
}
