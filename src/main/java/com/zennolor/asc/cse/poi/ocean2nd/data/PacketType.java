/*
 * Maps each one-byte packet type code to the BtMessage class that handles it. fromCode turns a
 * received code into a constant, falling back to UNKNOWN when no constant matches. createPacket
 * builds a blank instance of the mapped class by reflection, ready for parse or the setters.
 * getCode gives the byte to send; BtParcelPacket uses getCode when writing and fromCode when
 * reading, and each message class reports its constant through getType. The codes are not
 * contiguous; 0x17, 0x2C, 0x32 and 0x33 have no constant. The code and class of each constant
 * below are its whole contract with the wire format.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.PoiInfoNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.PoiSearchResultContentDataNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.PoiSearchResultSpotDataNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.RegularlyApplicationStateNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.SearchResultDisplayTextInstruction;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.SendNaviRouteInfoInstruction;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.StartInstruction;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.StartJudgmentNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.StartPoiSearchNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.StartPlaybackNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.StartRecognitionNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.StartResearchInstruction;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.StartSendPoiSearchResultNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.StartSettingRouteInstruction;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.StartSmartphoneVoiceInteractionInstruction;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.UpdateListReq;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.UpdateListSettingsReq;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.VoiceLevelNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.CompleteStartNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.GetNaviInfoRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.GetNaviInfoResponse;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.ConfigureNaviRouteInfoNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.NaviRoutePointSequenceInfoNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.CompleteSendNaviRouteInfoNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.DisplayTextInstruction;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.CompletePlaybackNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.CompleteRecognitionNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.DetectStartSpeechNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.DetectEndSpeechNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.CancelSpeechSynthesisNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.CompleteSendPoiSearchResultNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.DeterminePoiSearchResultNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.CompleteSemanticInterpretationNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.EndRes;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.EndReq;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.EndScenarioNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.EndVoiceInteractionApplicationNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.InteractionScreenTransitionNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.CompleteJudgmentNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.ErrorStateInstruction;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.CallPhoneNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.DisplayWeatherForecastNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.GetNaviStateRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction.GetNaviStateResponse;
import com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol.RemoteCommandNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol.AudioSourceNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol.AudioSourceTransmissionNotice;

/**
 * パケット種別
 *
 */
public enum PacketType {

    /**
     * 不明種別(Code定義外)
     */
    UNKNOWN(((byte) 0xFF), UnknownData.class),

    /**
     * 接続認証要求
     */
    AUTHEN_CONNECTION_REQ(((byte) 0x01), AuthenConnectionReq.class),

    /**
     * 接続認証応答
     */
    AUTHEN_CONNECTION_RES(((byte) 0x02), AuthenConnectionRes.class),

    /**
     * 接続認証結果通知
     */
    AUTHEN_CONNECTION_NOTICE(((byte) 0x03), AuthenConnectionNotice.class),

    /**
     * 位置情報送信要求
     */
    GET_LOCATION_REQ(((byte) 0x04), GetLocationRequest.class),

    /**
     * 位置情報送信応答
     */
    GET_LOCATION_RES(((byte) 0x05), GetLocationResponse.class),

    /**
     * 目的地情報送信要求
     */
    SEND_INFORMATION_REQ(((byte) 0x06), SendInformationRequest.class),

    /**
     * 目的地情報送信応答
     */
    SEND_INFORMATION_RES(((byte) 0x07), SendInformationResponse.class),

    /**
     * 経路案内実行状態要求
     */
    GET_GUIDE_REQ(((byte) 0x08), GetGuideRequest.class),

    /**
     * 経路案内実行状態応答
     */
    GET_GUIDE_RES(((byte) 0x09), GetGuideResponse.class),

    /**
     * 目的地情報自動送信要求
     */
    AUTO_SEND_INFORMATION_REQ(((byte) 0x0A), AutoSendInformationRequest.class),

    /**
     * 目的地情報自動送信応答
     */
    AUTO_SEND_INFORMATION_RES(((byte) 0x0B), AutoSendInformationResponse.class),

    /**
     * 目的地情報削除要求
     */
    DELETE_INFORMATION_REQ(((byte) 0x0C), DeleteInformationRequest.class),

    /**
     * 目的地情報削除応答
     */
    DELETE_INFORMATION_RES(((byte) 0x0D), DeleteInformationResponse.class),

    /**
     * 保存目的地情報取得要求
     */
    TARGET_LIST_REQ(((byte) 0x0E), TargetListRequest.class),

    /**
     * 保存目的地情報取得応答
     */
    TARGET_LIST_RES(((byte) 0x0F), TargetListResponse.class),

    /**
     * アプリケーション利用可能通知
     */
    APPLICATION_AVAILABLE_NOTICE(((byte) 0x10), ApplicationAvailableNotice.class),

    /**
     * 音声対話アプリケーション開始指示
     */
    VOICE_INTERACTION_START_INSTRUCTION(((byte) 0x11), StartInstruction.class),

    /**
     * 音声対話アプリケーション開始完了通知
     */
    VOICE_INTERACTION_COMPLETE_START_NOTICE(((byte) 0x12), CompleteStartNotice.class),

    /**
     * ナビ情報取得要求
     */
    VOICE_INTERACTION_GET_NAVI_INFO_REQ(((byte) 0x13), GetNaviInfoRequest.class),

    /**
     * ナビ情報取得応答
     */
    VOICE_INTERACTION_GET_NAVI_INFO_RES(((byte) 0x14), GetNaviInfoResponse.class),

    /**
     * 経路情報設定指示
     */
    VOICE_INTERACTION_SEND_NAVI_ROUTE_INFO_INSTRUCTION(((byte) 0x15), SendNaviRouteInfoInstruction.class),

    /**
     * 経路情報設定通知
     */
    VOICE_INTERACTION_CONFIGURE_NAVI_ROUTE_INFO_NOTICE(((byte) 0x16), ConfigureNaviRouteInfoNotice.class),

    /**
     * 案内地点列情報通知
     */
    VOICE_INTERACTION_NAVI_ROUTE_POINT_SEQUENCE_INFO_NOTICE(((byte) 0x18), NaviRoutePointSequenceInfoNotice.class),

    /**
     * 経路情報設定完了通知
     */
    VOICE_INTERACTION_COMPLETE_SEND_NAVI_ROUTE_INFO_NOTICE(((byte) 0x19), CompleteSendNaviRouteInfoNotice.class),

    /**
     * テキスト表示指示
     */
    VOICE_INTERACTION_DISPLAY_TEXT_INSTRUCTION(((byte) 0x1A), DisplayTextInstruction.class),

    /**
     * 音声合成開始通知
     */
    VOICE_INTERACTION_START_PLAYBACK_NOTICE(((byte) 0x1B), StartPlaybackNotice.class),

    /**
     * 音声合成完了通知
     */
    VOICE_INTERACTION_COMPLETE_PLAYBACK_NOTICE(((byte) 0x1C), CompletePlaybackNotice.class),

    /**
     * 音声認識開始通知
     */
    VOICE_INTERACTION_START_RECOGNITION_NOTICE(((byte) 0x1D), StartRecognitionNotice.class),

    /**
     * 音声認識完了通知
     */
    VOICE_INTERACTION_COMPLETE_RECOGNITION_NOTICE(((byte) 0x1E), CompleteRecognitionNotice.class),

    /**
     * 音声入力レベル通知
     */
    VOICE_INTERACTION_VOICE_LEVEL_NOTICE(((byte) 0x1F), VoiceLevelNotice.class),

    /**
     * 発話開始検出通知
     */
    VOICE_INTERACTION_DETECT_START_SPEECH_NOTICE(((byte) 0x20), DetectStartSpeechNotice.class),

    /**
     * 発話終了検出通知
     */
    VOICE_INTERACTION_DETECT_END_SPEECH_NOTICE(((byte) 0x21), DetectEndSpeechNotice.class),

    /**
     * 音声合成キャンセル通知
     */
    VOICE_INTERACTION_CANCEL_SPEECH_SYNTHESIS_NOTICE(((byte) 0x22), CancelSpeechSynthesisNotice.class),

    /**
     * POI連携検索開始通知
     */
    VOICE_INTERACTION_START_POI_SEARCH_NOTICE(((byte) 0x23), StartPoiSearchNotice.class),

    /**
     * POI連携検索結果送信開始通知
     */
    VOICE_INTERACTION_START_SEND_POI_SEARCH_RESULT_NOTICE(((byte) 0x24), StartSendPoiSearchResultNotice.class),

    /**
     * POI連携検索結果コンテンツデータ送信通知
     */
    VOICE_INTERACTION_POI_SEARCH_RESULT_CONTENT_DATA_NOTICE(((byte) 0x25), PoiSearchResultContentDataNotice.class),

    /**
     * POI連携検索結果スポットデータ送信通知
     */
    VOICE_INTERACTION_POI_SEARCH_RESULT_SPOT_DATA_NOTICE(((byte) 0x26), PoiSearchResultSpotDataNotice.class),

    /**
     * POI連携検索結果送信完了通知
     */
    VOICE_INTERACTION_COMPLETE_SEND_POI_SEARCH_RESULT_NOTICE(((byte) 0x27), CompleteSendPoiSearchResultNotice.class),


    /**
     * POI連携検索結果の決定
     */
    VOICE_INTERACTION_DETERMINE_POI_SEARCH_RESULT_NOTICE(((byte) 0x28), DeterminePoiSearchResultNotice.class),

    /**
     * 意味解釈完了通知
     */
    VOICE_INTERACTION_COMPLETE_SEMANTIC_INTERPRETATION_NOTICE(((byte) 0x29), CompleteSemanticInterpretationNotice.class),

    /**
     * スポット情報通知
     */
    VOICE_INTERACTION_POI_INFO_NOTICE(((byte)0x2A), PoiInfoNotice.class),

    /**
     * 経路設定開始指示
     */
    VOICE_INTERACTION_START_SETTING_ROUTE_INSTRUCTION(((byte) 0x2B), StartSettingRouteInstruction.class),

    /**
     * 音声対話アプリケーション終了応答
     */
    VOICE_INTERACTION_END_RES(((byte) 0x2D), EndRes.class),

    /**
     * 音声対話アプリケーション終了要求
     */
    VOICE_INTERACTION_END_REQ(((byte) 0x2E), EndReq.class),

    /**
     * シナリオ終了通知
     */
    VOICE_INTERACTION_END_SCENARIO_NOTICE(((byte) 0x2F), EndScenarioNotice.class),

    /**
     * 音声対話アプリケーション終了通知
     */
    VOICE_INTERACTION_END_VOICE_INTERACTION_APPLICATION_NOTICE(((byte) 0x30), EndVoiceInteractionApplicationNotice.class),

    /**
     * 定期アプリケーション状態通知
     */
    VOICE_INTERACTION_REGULARLY_APPLICATION_STATE_NOTICE(((byte) 0x31), RegularlyApplicationStateNotice.class),

    /**
     * 選択結果判定開始通知
     */
    VOICE_INTERACTION_START_JUDGMENT_NOTICE(((byte) 0x34), StartJudgmentNotice.class),

    /**
     * 選択結果判定完了通知
     */
    VOICE_INTERACTION_COMPLETE_JUDGMENT_NOTICE(((byte) 0x35), CompleteJudgmentNotice.class),

    /**
     * エラー状態指示
     */
    VOICE_INTERACTION_ERROR_STATE_INSTRUCTION(((byte) 0x36), ErrorStateInstruction.class),

    /**
     * 再検索開始指示
     */
    VOICE_INTERACTION_START_RESEARCH_INSTRUCTION(((byte) 0x37), StartResearchInstruction.class),

    /**
     * 音声対話リスト更新要求
     */
    VOICE_INTERACTION_UPDATE_LIST_REQ(((byte) 0x38), UpdateListReq.class),

    /**
     * 音声対話リスト更新応答
     */
    VOICE_INTERACTION_UPDATE_LIST_RES(((byte) 0x39), UpdateListSettingsReq.class),

    /**
     * インタラクション画面遷移通知
     */
    VOICE_INTERACTION_INTERACTION_SCREEN_TRANSITION_NOTICE(((byte) 0x3A), InteractionScreenTransitionNotice.class),

    /**
     * スマートフォン音声対話開始指示
     */
    VOICE_INTERACTION_START_SMARTPHONE_VOICE_INTERACTION_INSTRUCTION(((byte) 0x3B), StartSmartphoneVoiceInteractionInstruction.class),

    /**
     * 電話発信通知
     */
    VOICE_INTERACTION_CALL_PHONE_NOTICE(((byte) 0x3C), CallPhoneNotice.class),

    /**
     * 天気予報表示通知
     */
    VOICE_INTERACTION_DISPLAY_WEATHER_FORECAST_NOTICE(((byte) 0x3D), DisplayWeatherForecastNotice.class),

    /**
     * ナビ状態取得要求
     */
    VOICE_INTERACTION_GET_NAVI_STATE_REQ(((byte) 0x3E), GetNaviStateRequest.class),

    /**
     * ナビ状態取得応答
     */
    VOICE_INTERACTION_GET_NAVI_STATE_RES(((byte) 0x3F), GetNaviStateResponse.class),

    /**
     * 検索結果テキスト表示指示
     */
    VOICE_INTERACTION_SEARCH_RESULT_DISPLAY_TEXT_INSTRUCTION(((byte) 0x40), SearchResultDisplayTextInstruction.class),

    /**
     * リモートコントロールコマンド指示
     */
    REMOTE_CONTROL_COMMAND_INSTRUCTION(((byte) 0xE0), RemoteCommandNotice.class),

    /**
     * リモートコントロールオーディオソース通知
     */
    REMOTE_CONTROL_AUDIO_SOURCE_NOTICE(((byte) 0xE1), AudioSourceNotice.class),

    /**
     * リモートコントロールオーディオソース送信指示
     */
    REMOTE_CONTROL_AUDIO_SOURCE_TRANSMISSION_INSTRUCTION(((byte) 0xE2), AudioSourceTransmissionNotice.class),

    /**
     * タッチイベント
     */
    TOUCH_EVENT(((byte) 0x82), TouchEvent.class),

    /**
     * カスタムコマンド要求
     */
    CUSTOM_COMMAND_REQ(((byte) 0xF0), CustomCommandRequest.class),

    /**
     * カスタムコマンド応答
     */
    CUSTOM_COMMAND_RES(((byte) 0xF1), CustomCommandResponse.class);

    /**
     * 処理種別コード
     */
    private byte code;

    /**
     * パケットクラス
     */
    private Class<? extends BtMessage> packetClass;

    /**
     * コンストラクタ
     *
     * @param code        処理種別コード
     * @param packetClass パケットクラス
     */
    private PacketType(final byte code, final Class<? extends BtMessage> packetClass) {
        // The code is kept as a signed Java byte, so (byte) 0xE0 is stored as -32; fromCode still
        // matches because it compares a byte with a byte, and getCode returns the same signed
        // value to write.
        this.code = code;
        // The bound ensures the class implements BtMessage; for createPacket to work, it also
        // needs a no-argument constructor that reflection can reach.
        this.packetClass = packetClass;
    }

    /**
     * コードから処理種別を取得
     *
     * @param code 処理種別コード
     * @return 処理種別
     */
    public static PacketType fromCode(final byte code) {

        // The constants are scanned in declaration order, and the first equal code wins. Each code
        // appears once, so that is the only match; a constant added later with an existing code
        // could never be returned from here. values() returns a fresh array copy on each call.
        for (PacketType type : values()) {
            // Example: 0x10 matches APPLICATION_AVAILABLE_NOTICE and 0x82 matches TOUCH_EVENT,
            // while 0x17 matches no constant and falls through to UNKNOWN.
            if (code == type.getCode()) {
                // The first match returns at once, so the scan stops there.
                return type;
            }
        }

        // No match gives UNKNOWN rather than null, so callers always get a constant whose
        // createPacket and getCode work. A received 0xFF reaches UNKNOWN by a direct match
        // instead. Either way, the original code is not kept: writing UNKNOWN back through getCode
        // sends 0xFF.
        return PacketType.UNKNOWN;
    }

    /**
     * パケット生成
     *
     * @return パケット
     */
    public BtMessage createPacket() {

        // Each call builds a new instance with only its constructor's defaults, so the caller must
        // fill it through parse or setters before toBytes has anything to encode.
        try {
            // Class.newInstance calls the public no-argument constructor reflectively; every
            // constant maps to a class, so one path serves all types, including UnknownData for
            // UNKNOWN.
            return packetClass.newInstance();
        } catch (IllegalAccessException e) {
            // Thrown when the constructor is not accessible; wrapping it as a RuntimeException
            // means callers need not declare the checked exception.
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            // Thrown when the class is abstract or an interface or has no no-argument constructor;
            // it is wrapped the same way, so a bad mapping surfaces as an unchecked failure at the
            // first packet of that type.
            throw new RuntimeException(e);
        }
    }

    /**
     * 処理種別コードを取得
     *
     * @return 処理種別コード
     */
    public byte getCode() {
        // The signed byte written as the type field on send; fromCode maps it back to this
        // constant on receipt, except for unlisted codes, which become UNKNOWN.
        return code;
    }
}
