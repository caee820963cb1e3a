/*
 * Encodes the guidance-request switch as 0x00 OFF or 0x01 ON; its constants share names with
 * NaviSwitchState but belong to a distinct type, so the two cannot be interchanged.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * ナビ連携スイッチDTO（案内要求）.
 * 
 */
public enum NaviSwitch {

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
    private NaviSwitch(byte code) {
        this.code = code;
    }

    /**
     * ナビ連携スイッチを取得します。
     * 
     * @return コード
     */
    public byte getCode() {
        return code;
    }

}
