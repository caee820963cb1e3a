/*
 * Turns the spoken-feedback setting into a byte, 0x00 off and 0x01 on, via getCode; the enum
 * offers no mapping from a byte back to a constant.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * 音声フィードバックスイッチDTO.
 * 
 */
public enum SpeechFeedbackSwitch {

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
    private SpeechFeedbackSwitch(byte code) {
        this.code = code;
    }

    /**
     * 音声フィードバックを取得します。
     * 
     * @return コード
     */
    public byte getCode() {
        return code;
    }

}
