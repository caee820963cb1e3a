/*
 * Maps a one-byte code to the kind of navigation unit: 0x00 MARKETING, 0x01 to 0x03 three further
 * kinds, and -1 UNKNOWN. fromCode turns a received byte back into a constant.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * ナビ名称DTO.
 * 
 */
public enum NaviInfoKind {

    /** マーケティング. */
    MARKETING((byte) 0x00),
    NISSAN((byte) 0x01),
    HONDA((byte) 0x02),
    DAIHATSU((byte) 0x03),
    /** 未定義. */
    UNKNOWN((byte) -1);

    /** コード. */
    private byte code;

    /**
     * コンストラクタ.
     * 
     * @param code
     *            コード
     */
    private NaviInfoKind(byte code) {
        this.code = code;
    }

    /**
     * 引数で与えられたコードの値に対応するナビ名称を返します。
     * 
     * @param code
     *            ナビ名称を識別するコード
     * @return ナビ名称
     */
    public static NaviInfoKind fromCode(byte code) {
        for (NaviInfoKind value : values()) {
            if (code == value.getCode()) {
                return value;
            }
        }
        // Bytes from 0x04 upward, or negatives other than -1, all fall back to UNKNOWN, the same
        // result as a genuine 0xFF.
        return UNKNOWN;
    }

    /**
     * ナビ名称を取得します。
     * 
     * @return コード
     */
    public byte getCode() {
        return code;
    }

}
