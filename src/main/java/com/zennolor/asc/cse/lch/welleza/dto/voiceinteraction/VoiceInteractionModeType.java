/*
 * Maps the dialogue mode between an enum constant and a one-byte code, and carries it across an
 * Android Parcel as that single byte. Writing goes through getCode and reading goes back through
 * fromCode. The two directions agree only while every constant keeps a distinct code.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 対話モード種別 クラスです
 * 
 * 
 */
public enum VoiceInteractionModeType implements Parcelable {

    /**
     * UNKNOWN uses (byte) -1, which is the byte 0xFF in the parcel, and fromCode also returns it
     * for any byte that matches no constant.
     */
    NAVI_MODE((byte) 0x00), SMARTPHONE_MODE((byte) 0x01), UNKNOWN((byte) -1);

    private byte code;

    private VoiceInteractionModeType(byte code) {
        this.code = code;
    }

    /**
     * モードを識別するコードを取得します。
     * 
     * @return 対話モード
     */
    public byte getCode() {
        return code;
    }

    /**
     * 引数で与えられたコードの値に対応する対話モードを返します。
     * 
     * @param code
     *            対話モードを識別するコード
     * @return 対話モード（コードに対応するモードがない場合UNKNOWNが返ります）
     */
    public static VoiceInteractionModeType fromCode(byte code) {
        // Linear scan over values() in declaration order; the constant whose code equals the
        // argument is returned, e.g. 0x01 gives SMARTPHONE_MODE.
        for (VoiceInteractionModeType value : VoiceInteractionModeType.values()) {
            if (value.getCode() == code) {
                return value;
            }
        }

        return UNKNOWN;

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
    public static final Creator<VoiceInteractionModeType> CREATOR = new Creator<VoiceInteractionModeType>() {

        /**
         * {@inheritDoc}
         */
        @Override
        public VoiceInteractionModeType createFromParcel(Parcel source) {
            // Reads exactly the one byte written by writeToParcel, so an unrecognised byte decodes
            // to UNKNOWN rather than throwing.
            return VoiceInteractionModeType.fromCode(source.readByte());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public VoiceInteractionModeType[] newArray(int size) {
            return new VoiceInteractionModeType[size];
        }
    };

}
