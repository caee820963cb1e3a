/*
 * Maps one-byte device OS codes to constants; fromCode returns the constant whose code equals the
 * byte, else UNKNOWN.
 */
package com.zennolor.asc.cse.lch.welleza.dto;

public enum DeviceOs {
	UNKNOWN((byte) 0xff),
	IOS((byte) 0x00),
	ANDROID((byte) 0x01);

	private byte code;

	private DeviceOs(byte code) {this.code = code;}
	public static DeviceOs fromCode(byte src) {
		for(DeviceOs t : DeviceOs.values()) {
			if(src == t.getCode()) {
				return t;
			}
		}
		return UNKNOWN;
	}

	public byte getCode() {return code;}
}
