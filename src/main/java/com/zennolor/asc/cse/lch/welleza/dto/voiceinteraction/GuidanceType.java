/*
 * Labels the kind of voice guidance with byte codes 0x00 to 0x06. These cover normal guidance, the
 * next-turn cases (either direction, left only, right only), arrival, and a target address or
 * registered target. The enum only converts a constant to its byte through getCode and cannot
 * parse a byte back.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * 音声ガイダンス種別DTO.
 * 
 */
public enum GuidanceType {

    /** 通常. */
    NORMAL((byte) 0x00),

    /** 右左折（次）. */
    LEFT_AND_RIGHT((byte) 0x01),

    /** 左折のみ（次）. */
    LEFT_ONLY((byte) 0x02),

    /** 右折のみ（次）. */
    RIGHT_ONLY((byte) 0x03),

    /** 到着地. */
    ARRIVE((byte) 0x04),

    /** ターゲット住所. */
    ADDRESS((byte) 0x05),

    /** ターゲット登録. */
    REGIST((byte) 0x06);

    /** コード. */
    private byte code;

    /**
     * コンストラクタ.
     * 
     * @param code
     *            コード
     */
    private GuidanceType(byte code) {
        this.code = code;
    }

    /**
     * 音声ガイダンス種別を取得します。
     * 
     * @return コード
     */
    public byte getCode() {
        return code;
    }

}
