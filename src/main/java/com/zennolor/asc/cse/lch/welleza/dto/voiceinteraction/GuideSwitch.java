/*
 * Carries the navigation guidance switch as a byte, GUIDE_OFF 0x00 and GUIDE_ON 0x01; only getCode
 * is defined, with no reverse mapping or parcelling.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * ナビ案内スイッチDTO.
 * 
 */
public enum GuideSwitch {

    /** OFF. */
    GUIDE_OFF((byte) 0x00),

    /** ON. */
    GUIDE_ON((byte) 0x01);

    /** コード. */
    private byte code;

    /**
     * コンストラクタ.
     * 
     * @param code
     *            コード
     */
    private GuideSwitch(byte code) {
        this.code = code;
    }

    /**
     * スイッチを取得します。
     * 
     * @return コード
     */
    public byte getCode() {
        return code;
    }

}
