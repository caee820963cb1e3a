/*
 * Encodes the outcome of analysing a voice sample, either a rejection reason or an accepted
 * sampling rate, as byte codes 0x00 to 0x04, and parcels it as that single byte. The CREATOR
 * rebuilds the constant with fromCode, so the byte written by writeToParcel is all the receiving
 * side gets.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音声対話サンプリング解析結果 DTO.
 * 
 */
public enum VoiceInteractionSamplingAnalyzeResult implements Parcelable {

    /** 音声NG(大音量) */
    SA_RESULT_NG_LOUD((byte) 0x00),
    /** 音声NG(その他) */
    SA_RESULT_NG_OTHER((byte) 0x01),
    /** 音声NG(無音) */
    SA_RESULT_NG_SIRENT((byte) 0x02),
    /** 音声OK・16KHZ */
    SA_RESULT_OK_16KHZ((byte) 0x03),
    /** 音声OK・8KHZ */
    SA_RESULT_OK_8KHZ((byte) 0x04);

    /** 形式変換のための識別コード. */
    private byte code;

    /** コンストラクタ. */
    private VoiceInteractionSamplingAnalyzeResult(byte code) {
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
     * @return 該当する enum (該当なしは SA_RESULT_NG_LOUD)
     */
    public static VoiceInteractionSamplingAnalyzeResult fromCode(byte code) {
        // Checks each constant in declaration order and returns on the first equal code.
        for (VoiceInteractionSamplingAnalyzeResult value : values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        // An unmatched byte yields SA_RESULT_NG_LOUD, a rejection rather than an OK value; e.g.
        // 0x05 decodes the same as a genuine 0x00.
        return SA_RESULT_NG_LOUD;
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
        // Writes one byte only; any change here must be mirrored in createFromParcel, which reads
        // exactly one byte.
        dest.writeByte(this.getCode());
    }

    /**
     * アンパーセル化を実装します.
     */
    public static final Parcelable.Creator<VoiceInteractionSamplingAnalyzeResult> CREATOR = new Creator<VoiceInteractionSamplingAnalyzeResult>() {

        @Override
        public VoiceInteractionSamplingAnalyzeResult createFromParcel(Parcel source) {
            return VoiceInteractionSamplingAnalyzeResult.fromCode(source.readByte());
        }

        @Override
        public VoiceInteractionSamplingAnalyzeResult[] newArray(int size) {
            return new VoiceInteractionSamplingAnalyzeResult[size];
        }
    };
}
