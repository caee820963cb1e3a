/*
 * Enumerates the stages of a voice interaction with fixed byte codes 0x00 to 0x05 and sends a
 * stage through an Android Parcel as one byte. writeToParcel emits getCode and the CREATOR maps
 * the byte back through fromCode, so a stage survives the round trip unchanged.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音声対話フェーズ DTO.
 * 
 */
public enum VoiceInteractionPhase implements Parcelable {

    /** 起動 */
    START((byte) 0x00),
    /** POI検索中 */
    POI_SEARCHING((byte) 0x01),
    /** POI検索結果表示 */
    POI_SEARCH_FINISHED((byte) 0x02),
    /** 経路確認 */
    ROUTE_CONFIRMING((byte) 0x03),
    /** 経路決定中 */
    ROUTE_DETERMINING((byte) 0x04),
    /** 終了 */
    SCENARIO_END((byte) 0x05);

    /** 形式変換のための識別コード. */
    private byte code;

    /** コンストラクタ. */
    private VoiceInteractionPhase(byte code) {
        this.code = code;
    }

    /**
     * 項目ごとに割り振られたバイト値を返します.
     * 
     * @return バイト値
     */
    public byte getCode() {
        return this.code;
    }

    /**
     * バイト値からそれに対応する enum を返します.
     * 
     * @param code
     *            識別コード
     * @return 該当する enum (該当なしは START)
     */
    public static VoiceInteractionPhase fromCode(byte code) {
        // values() yields the constants in declaration order, so START is tested first; the codes
        // are unique, so at most one constant matches.
        for (VoiceInteractionPhase value : values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        // Any byte outside 0x00 to 0x05 falls back to START, so a reader cannot tell a byte such
        // as 0x07 from a real start phase.
        return START;
    }

    /**
     * パーセル化対象に含まれる特殊オブジェクトを列挙してフラグにして返すメソッドです.
     * 
     * @return フラグ値
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * パーセル化します.
     * 
     * @param dest
     *            パーセル化先のオブジェクト
     * @param flags
     *            フラグ値
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.getCode());
    }

    /**
     * アンパーセル化を実装します.
     */
    public static final Parcelable.Creator<VoiceInteractionPhase> CREATOR = new Creator<VoiceInteractionPhase>() {

        @Override
        public VoiceInteractionPhase createFromParcel(Parcel source) {
            return VoiceInteractionPhase.fromCode(source.readByte());
        }

        @Override
        public VoiceInteractionPhase[] newArray(int size) {
            return new VoiceInteractionPhase[size];
        }
    };
}
