package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.io.Serializable;
import java.util.List;

/**
 * パケットインタフェース
 *
 */
public interface BtMessage extends Serializable {

    /**
     * パケットデータを解析し内部DTOにセットする
     *
     * @param payload データ
     * @return 処理結果(trueは正常、falseは異常)
     */
    boolean parse(final byte[] payload);

    /**
     * DTOの内容をbyteデータに変換する
     *
     * @return byteデータ
     */
    byte[] toBytes();

    /**
     * 形式種別を取得する
     *
     * @return 形式種別
     */
    FrameType getCategory();

    /**
     * 処理種別を取得する
     *
     * @return 処理種別
     */
    PacketType getType();

    /**
     * 対応バージョンの取得
     *
     * @return 対応バージョン
     */
    List<DppCompatibilityVersionModel> getVersions();
}
