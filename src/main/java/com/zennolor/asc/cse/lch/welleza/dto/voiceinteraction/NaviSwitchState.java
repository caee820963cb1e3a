/*
 * Gives the navigation link switch a byte code, 0x00 for OFF and 0x01 for ON; the enum offers only
 * the enum-to-byte direction through getCode.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * ナビ連携スイッチDTO（ナビ連携）.
 * 
 */
public enum NaviSwitchState {

    /** OFF. */
    OFF((byte) 0x00),

    /** ON. */
    ON((byte) 0x01);

    /** コード. */
    private byte code;

    /**
     * コンストラクタ.
     * 
     * @param code
     *            コード
     */
    private NaviSwitchState(byte code) {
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
