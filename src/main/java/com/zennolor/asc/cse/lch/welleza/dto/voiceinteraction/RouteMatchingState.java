/*
 * Maps the route-matching state to a byte: 0x00 and 0x01 for off route with map matching off or
 * on, 0x02 for on route. The enum offers only getCode, with no reverse lookup.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * ルートマッチング状態を識別するコード
 * 
 */
public enum RouteMatchingState {

	/** ルート外&マップマッチングOFF. */
	OFF_ROUTE_MAP_MATCHING_OFF((byte) 0x00),

	/** ルート外&マップマッチングON. */
	OFF_ROUTE_MAP_MATCHING_ON((byte) 0x01),
	
	/** ルート上. */
	ON_ROUTE((byte)0x02);
	

	/** コード. */
	private byte code;

	/**
	 * コンストラクタ.
	 * 
	 * @param code
	 *            コード
	 */
	private RouteMatchingState(byte code) {
		this.code = code;
	}

	/**
	 * ルートマッチング状態を取得します。
	 * @return コード
	 */
	public byte getCode() {
		return code;
	}
}
