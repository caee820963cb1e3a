/*
 * Encodes how many route points are set as a byte: 0x00 none, 0x01 destination only, and 0x02 to
 * 0x06 the destination plus one to five waypoints. The code therefore equals the waypoint count
 * plus one, e.g. three waypoints give 0x04. UNKNOWN uses -1, and the enum offers getCode only.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * 経由地数DTO.
 * 
 */
public enum WaypointCount {

    /** 目的地なし. */
    NONE((byte) 0x00),

    /** 目的地のみ. */
    DESTINATION_ONLY((byte) 0x01),

    /** 目的地＋経由地1. */
    DESTINATION_AND_1_WAYPOINT((byte) 0x02),

    /** 目的地＋経由地2. */
    DESTINATION_AND_2_WAYPOINT((byte) 0x03),

    /** 目的地＋経由地3. */
    DESTINATION_AND_3_WAYPOINT((byte) 0x04),

    /** 目的地＋経由地4. */
    DESTINATION_AND_4_WAYPOINT((byte) 0x05),

    /** 目的地＋経由地5. */
    DESTINATION_AND_5_WAYPOINT((byte) 0x06),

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
    private WaypointCount(byte code) {
        this.code = code;
    }

    /**
     * 経由地数を取得します。
     * 
     * @return コード
     */
    public byte getCode() {
        return code;
    }

}
