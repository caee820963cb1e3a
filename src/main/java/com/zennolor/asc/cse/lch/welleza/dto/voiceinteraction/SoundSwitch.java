/*
 * Represents the sound output switch as a byte, 0x00 OFF and 0x01 ON, read through getCode; these
 * constants are separate from the same-named ones in the other switch enums.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * 音声出力スイッチDTO.
 * 
 */
public enum SoundSwitch {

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
    private SoundSwitch(byte code) {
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
