/*
 * Maps the navigation link mode to a byte, 0x00 and 0x01 for the two supported models and -1 for
 * UNKNOWN, and back again through fromCode.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * ナビ連携モードDTO.
 * 
 */
public enum NaviInfoMode {

    /** マーケティング1.4 Rxモデル. */
    MARKETING_14_RX((byte) 0x00),

    /** マーケティング1.4 Rsモデル. */
    MARKETING_14_RS((byte) 0x01),

    /** 未対応. */
    UNKNOWN((byte) -1);

    /** コード. */
    private byte code;

    /**
     * コンストラクタ.
     * 
     * @param code
     *            コード
     */
    private NaviInfoMode(byte code) {
        this.code = code;
    }

    /**
     * 引数で与えられたコードの値に対応するナビ連携モードを返します。
     * 
     * @param code
     *            ナビ連携モードを識別するコード
     * @return ナビ連携モード
     */
    public static NaviInfoMode fromCode(byte code) {
        for (NaviInfoMode value : values()) {
            if (code == value.getCode()) {
                return value;
            }
        }
        // Any other byte, e.g. 0x02, is treated as unsupported and returns UNKNOWN, the same as
        // the constant whose code is -1.
        return UNKNOWN;
    }

    /**
     * ナビ連携モードを取得します。
     * 
     * @return コード
     */
    public byte getCode() {
        return code;
    }

}
