/*
 * Encodes whether a route is set for guidance as a byte, 0x00 off or 0x01 on; the enum offers
 * getCode only, with no reverse lookup or Parcel support.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * 経路案内状態DTO.
 * 
 */
public enum RouteGuidanceState {

    /** ルートOFF. */
    ROUTE_OFF((byte) 0x00),

    /** ルートON. */
    ROUTE_ON((byte) 0x01);

    /** コード. */
    private byte code;

    /**
     * コンストラクタ.
     * 
     * @param code
     *            コード
     */
    private RouteGuidanceState(byte code) {
        this.code = code;
    }

    /**
     * 経路案内状態を取得します。
     * 
     * @return コード
     */
    public byte getCode() {
        return code;
    }

}
