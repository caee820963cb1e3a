/*
 * Navigation model codes, each with a supported flag; fromCode returns the constant whose code
 * matches, else UNKNOWN, the only unsupported constant.
 */
package com.zennolor.asc.cse.lch.welleza.dto;

public enum NaviModelType {
	MARKETING_13((byte) 0x00, true, true),
	MARKETING_14((byte) 0x10, true, true),
	NISSAN_13_14((byte) 0x12, true, false),
	UNKNOWN((byte) 0xff, false, false);

	private byte code;
	private boolean supported;

	private NaviModelType(byte code, boolean supported, boolean usePreRev13) {this.code = code; this.supported = supported;}
	/**
	 * Linear scan; 0xff matches UNKNOWN itself.
	 */
	public static NaviModelType fromCode(byte src) {
		for(NaviModelType nm : NaviModelType.values()) {
			if(src == nm.getCode()) {
				return nm;
			}
		}
		return UNKNOWN;
	}

	public byte getCode() {return code;}
	public boolean isSupported() {return supported;}
}
