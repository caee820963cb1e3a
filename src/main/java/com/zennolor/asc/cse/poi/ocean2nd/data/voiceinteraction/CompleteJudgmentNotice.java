/*
 * Converts a judgment-complete notice between a one-byte frame and a JudgmentResult. parse maps
 * the byte to OK or NG_ERROR_UNKNOWN and stores it in judgmentResult, which toBytes and toString
 * read. There is no setter, so toBytes works only after a successful parse. The version list of
 * 3.0.0 and 5.0.0 is static and shared by every instance.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

/**
 * 判定完了通知の定義<br/>
 * <p>
 * バイナリとの相互変換に使用する。
 */
public class CompleteJudgmentNotice implements BtMessage {
    /**
     * 対応するDPPバージョン。
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions =
        new ArrayList<DppCompatibilityVersionModel>();

    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }


    private JudgmentResult judgmentResult;

    /**
     * ENUM判定結果。
     */
    public enum JudgmentResult {
        OK((byte) 0x00),
        NG_ERROR_UNKNOWN((byte) 0xFF);

        private byte code;

        private JudgmentResult(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * 判定結果を1バイトで扱う。<p>
     * 未知の値はNG_ERROR_UNKNOWNとする。
     */
    @Override
    public boolean parse(byte[] value) {

        // 判定結果を見る
        if (value.length != 1) {
            // Rejects any length other than 1 and leaves judgmentResult as it was.
            return false;
        }

        // Default for bytes matching no constant. 0x00 gives OK and 0xFF gives NG_ERROR_UNKNOWN by
        // a match. A byte such as 0x05 also gives NG_ERROR_UNKNOWN through this default, so
        // toBytes sends it back as 0xFF.
        judgmentResult = JudgmentResult.NG_ERROR_UNKNOWN;
        JudgmentResult[] tmps = JudgmentResult.values();
        for (JudgmentResult tmp : tmps) {
            if (value[0x00] == tmp.getCode()) {
                judgmentResult = tmp;
                break;
            }
        }
        return true;
    }

    /**
     * 判定結果を1バイトで返す。
     */
    @Override
    public byte[] toBytes() {
        // Throws NullPointerException if parse has not set judgmentResult.
        return new byte[] {judgmentResult.getCode()};
    }

    /**
     * このフレームのカテゴリを返す。データ部となる。
     */
    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    /**
     * 音声応答カテゴリの判定完了通知。
     */
    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_COMPLETE_JUDGMENT_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return CompleteJudgmentNotice.compatibilityVersions;
    }

    @Override
    public String toString() {
        return this.getType().name() + "(" + judgmentResult + ")";
    }
}
