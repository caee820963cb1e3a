/*
 * Names the sampling rate chosen for voice data, 16 kHz, 8 kHz or undefined, with byte codes 0x00
 * to 0x02, and moves it through an Android Parcel as one byte. writeToParcel sends getCode and the
 * CREATOR restores the constant through fromCode.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音声対話サンプリング解析値 DTO.
 * 
 */
public enum VoiceInteractionSamplingAnalyzeValue implements Parcelable {

    /** 16KHZ */
    SA_16KHZ((byte) 0x00),
    /** 8KHZ */
    SA_8KHZ((byte) 0x01),
    /** 未定義 */
    SA_UNKNOWN((byte) 0x02);

    /** 形式変換のための識別コード. */
    private byte code;

    /** コンストラクタ. */
    private VoiceInteractionSamplingAnalyzeValue(byte code) {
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
     * @return 該当する enum (該当なしは SA_UNKNOWN)
     */
    public static VoiceInteractionSamplingAnalyzeValue fromCode(byte code) {
        for (VoiceInteractionSamplingAnalyzeValue value : values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        // Bytes with no constant collapse into SA_UNKNOWN, which is also the constant for code
        // 0x02, so both 0x02 and, say, 0x7F read back as SA_UNKNOWN.
        return SA_UNKNOWN;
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
    public static final Parcelable.Creator<VoiceInteractionSamplingAnalyzeValue> CREATOR = new Creator<VoiceInteractionSamplingAnalyzeValue>() {

        @Override
        public VoiceInteractionSamplingAnalyzeValue createFromParcel(Parcel source) {
            // Consumes the single byte that writeToParcel put in the parcel; reading more or fewer
            // bytes would shift whatever is read from the parcel next.
            return VoiceInteractionSamplingAnalyzeValue.fromCode(source.readByte());
        }

        @Override
        public VoiceInteractionSamplingAnalyzeValue[] newArray(int size) {
            return new VoiceInteractionSamplingAnalyzeValue[size];
        }
    };
}
