/*
 * Gives navigation status codes as bytes: 0x00 OK, 0x01 and 0x02 the two error kinds, and -1
 * OTHER. The enum offers only getCode, with no reverse lookup.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * ナビステータスコードDTO. 
 * 
 */
public enum NaviStatus {
	
	/** OK. */
	OK((byte) 0x00),
	
	/** パラメータエラー. */
	ERROR_PARAMETER((byte) 0x01),
	
	/** データ値エラー. */
	ERROR_ILLEGAL_DATA_VALUE((byte) 0x02),
	
	
	/** 未定義. */
	OTHER((byte) -1);
	
	/** コード. */
	private byte code;
	
	/** コンストラクタ. */
	private NaviStatus(byte code) {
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
