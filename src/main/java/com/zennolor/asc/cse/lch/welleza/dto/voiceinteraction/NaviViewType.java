/*
 * Gives each screen type a byte code; the enum offers only getCode, with no lookup from a byte
 * back to a constant.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * 画面種別. 
 * 
 */
public enum NaviViewType {

	
	/** リスト読み上げ. */
	READING_LIST((byte)0x00),

	OTHER((byte) -1);
	
	/** コード. */
	private byte code;
	
	/** コンストラクタ. */
	private NaviViewType(byte code) {
		this.code = code; 
	}

	/**
	 * コードを取得します
	 * @return コード
	 */
	public byte getCode() {
		return code;
	}
}
