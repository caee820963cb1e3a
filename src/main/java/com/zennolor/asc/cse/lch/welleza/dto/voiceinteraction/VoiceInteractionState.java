/*
 * Represents the recognition state IDLE, RECOGNIZING, RECOGNIZED or ANALYZED as byte codes 0 to 3,
 * and passes it through an Android Parcel as that byte. fromCode is the decoder the CREATOR uses
 * after writeToParcel has written getCode.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音声対話状態 クラスです
 * 
 * 
 */
public enum VoiceInteractionState implements Parcelable {

    IDLE((byte) 0), RECOGNIZING((byte) 1), RECOGNIZED((byte) 2), ANALYZED((byte) 3);

    private byte code;

    private VoiceInteractionState(byte code) {
        this.code = code;
    }

    /**
     * 音声対話状態を識別するコードを取得します。
     * 
     * @return 音声対話状態を識別するコード
     */
    public byte getCode() {
        return code;
    }

    /**
     * 引数で与えられたコードの値に対応する音声対話状態を返します。
     * 
     * @param code
     *            音声対話状態を識別するコード
     * @return 音声対話状態（コードに対応する状態がない場合IDLEが返ります）
     */
    public static VoiceInteractionState fromCode(byte code) {
        for (VoiceInteractionState value : VoiceInteractionState.values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        // Unknown bytes map to IDLE, the same result as a real code 0, so a byte of 4 reads back
        // as IDLE.
        return IDLE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.getCode());
    }

    /**
     * 実装時に渡されるオブジェクト
     */
    public static final Creator<VoiceInteractionState> CREATOR = new Creator<VoiceInteractionState>() {

        /**
         * {@inheritDoc}
         */
        @Override
        public VoiceInteractionState createFromParcel(Parcel source) {
            // Mirrors writeToParcel: one byte in, one constant out.
            return VoiceInteractionState.fromCode(source.readByte());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public VoiceInteractionState[] newArray(int size) {
            return new VoiceInteractionState[size];
        }
    };

}
