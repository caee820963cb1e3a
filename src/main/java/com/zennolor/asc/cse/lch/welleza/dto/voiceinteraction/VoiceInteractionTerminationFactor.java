/*
 * Lists why a voice interaction ended: OK, or an NG reason grouped by the high digit of its byte
 * code. 0x1x covers server communication errors and 0x2x application-side causes. 0x30 to 0x35 and
 * 0x40 to 0x43 cover the intermediate interface, and 0x36 the case where the in-car navigation is
 * excluded. Each reason travels through an Android Parcel as its single byte: writeToParcel writes
 * getCode and the CREATOR maps it back with fromCode. The codes are sparse, so gaps such as 0x02
 * to 0x0F are valid byte values that match no constant.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音声対話終了要因 DTO.
 * 
 */
public enum VoiceInteractionTerminationFactor implements Parcelable {

    /** OK. */
    OK((byte) 0x00),
    /** NG.音声入力なし. */
    NG_NOT_VOICE_INPUT((byte) 0x01),
    /** NG.音声対話サーバー通信エラー（サーバービジー）. */
    NG_TALKS_SERVER_BUSY((byte) 0x10),
    /** NG.音声対話サーバー通信エラー（圏外やエアプレーンモード）. */
    NG_OUT_OF_RANGE_OR_AIRPLANE_MODE((byte) 0x11),
    /** NG.音声対話サーバー通信エラー（ネットワークエラーその1・その2）. */
    NG_NETWORK_ERROR((byte) 0x12),
    /** NG.認識サーバ通信エラー(サーバービジー). */
    NG_RECG_SERVER_BUSY((byte) 0x13),
    /** NG.認識サーバ通信エラー(サーバとの接続エラー). */
    NG_RECG_SERVER_CONNECTION_ERROR((byte) 0x14),

    /** NG.POI検索サーバ通信エラー(サーバ認証エラー). */
    NG_POI_SERVER_AUTH_ERROR((byte) 0x15),
    /** NG.POI検索サーバ通信エラー(CGIレスポンスエラー). */
    NG_POI_SERVER_CGI_ERROR((byte) 0x16),
    /** NG.POI検索サーバ通信エラー(サーバとの接続エラー). */
    NG_POI_SERVER_CONNECTION_ERROR((byte) 0x17),

    /** NG.その他要因（アプリ処理異常）. */
    NG_APPLICATION_PROCESSING((byte) 0x20),
    /** NG.その他要因（アプリ起動処理タイムアウト）. */
    NG_APPLICATION_START_PROCESS_TIMEOUT((byte) 0x21),
    /** NG.その他要因（アプリのsuspend）. */
    NG_APPLICATION_SUSPEND((byte) 0x22),
    /** NG.その他要因（SCO接続エラー）. */
    NG_SCO_CONNECTION_ERROR((byte) 0x23),
    /** NG.その他要因（音声合成ライブラリ内部エラー）. */
    NG_VOICE_SYNTHESIS_LIBRARY_PROCESS((byte) 0x24),

    /** NG.中間業務IFエラー（ナビ情報取得電文エラー応答）. */
    NG_GET_NAVI_INFO_RESPONSE((byte) 0x30),
    /** NG.中間業務IFエラー（ナビ情報取得応答電文タイムアウト）. */
    NG_GET_NAVI_INFO_RESPONSE_TIMEOUT((byte) 0x31),
    /** NG.中間業務IFエラー（経路情報送信完了電文エラー応答）. */
    NG_COMPLETE_SEND_NAVI_ROUTE_INFO_NOTICE((byte) 0x32),
    /** NG.中間業務IFエラー（経路情報送信完了通知電文応答タイムアウト）. */
    NG_COMPLETE_SEND_NAVI_ROUTE_INFO_NOTICE_TIME_OUT((byte) 0x33),
    /** NG.中間業務IFエラー（ナビ状態取得電文エラー応答）. */
    NG_GET_NAVI_STATE_RESPONCE((byte) 0x34),
    /** NG.中間業務IFエラー（ナビ状態取得応答電文タイムアウト）. */
    NG_GET_NAVI_STATE_RESPONCE_TIMEOUT((byte) 0x35),
    /** NG.車載器ナビ音声対話対象外. */
    NG_CAR_NAVIGATION_VOICE_INTERACTION_EXCLUDED((byte) 0x36),

    /** NG.中間業務IFエラー（音声対話開始背反1）. */
    NG_MIDDLE_RESPONSE_1((byte) 0x40),
    /** NG.中間業務IFエラー（ナビ情報取得応答電文タイムアウト）. */
    NG_MIDDLE_RESPONSE_TIME_OUT((byte) 0x41),
    /** NG.中間業務IFエラー（音声対話開始背反2）. */
    NG_MIDDLE_RESPONSE_2((byte) 0x42),
    /** NG.中間業務IFエラー（画面実行時エラー?）. */
    NG_MIDDLE_RUNTIME_ERROR((byte) 0x43);

    /** 形式変換のための識別コード. */
    private byte code;

    /** コンストラクタ. */
    private VoiceInteractionTerminationFactor(byte code) {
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
     * @return 該当する enum (該当なしは NG_NETWORK_ERROR)
     */
    public static VoiceInteractionTerminationFactor fromCode(byte code) {
        // Scans all 26 constants in declaration order; the codes are unique, so the loop returns
        // on the single match, e.g. 0x23 gives NG_SCO_CONNECTION_ERROR.
        for (VoiceInteractionTerminationFactor value : values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        // Any unmatched byte, for instance 0x18 or 0x50, is reported as NG_NETWORK_ERROR, so it
        // surfaces as a network failure and never as OK.
        return NG_NETWORK_ERROR;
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
        // The whole constant is carried by this one byte, and createFromParcel depends on that
        // exact layout.
        dest.writeByte(this.getCode());
    }

    /**
     * アンパーセル化を実装します.
     */
    public static final Parcelable.Creator<VoiceInteractionTerminationFactor> CREATOR =
        new Creator<VoiceInteractionTerminationFactor>() {

            @Override
            public VoiceInteractionTerminationFactor createFromParcel(Parcel source) {
                // Decoding goes through fromCode, so a byte for which this enum has no constant
                // still yields a constant instead of an exception.
                return VoiceInteractionTerminationFactor.fromCode(source.readByte());
            }

            @Override
            public VoiceInteractionTerminationFactor[] newArray(int size) {
                return new VoiceInteractionTerminationFactor[size];
            }
        };
}
