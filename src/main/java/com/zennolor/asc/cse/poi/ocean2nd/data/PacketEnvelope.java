package com.zennolor.asc.cse.poi.ocean2nd.data;

import app.dpp.negotiation.DppTask;
import app.protocol.handler.ResultListener;

/**
 * パケットデータ
 *
 * @param <T> レスポンス待ち受け型
 */
public class PacketEnvelope<T> {

    /**
     * 通信方向
     */
    public enum Direction {

        /**
         * 送信
         */
        SEND,

        /**
         * 受信
         */
        RECEIVE,

        /**
         * ストリーム切断
         */
        STREAM_CLOSED,

        /**
         * ネゴシエーション開始
         */
        START_NEGOTIATION,

        /**
         * 再開要求
         */
        REQUEST_RESTART,

    }

    /**
     * ヘッダ
     */
    private DppTask header;

    /**
     * ペイロード
     */
    private ResultListener<T> payload;

    /**
     * 通信方向
     */
    private Direction direction;

    /**
     * パケット
     */
    private BtMessage packet;

    /**
     * シーケンス番号
     */
    private int sequenceNumber;

    /**
     * コンストラクタ
     *
     * @param direction 通信方向
     */
    public PacketEnvelope(final Direction direction) {
        this.direction = direction;
    }

    /**
     * コンストラクタ
     *
     * @param direction 通信方向
     * @param packet    パケット
     */
    public PacketEnvelope(final Direction direction, final BtMessage packet) {
        this.direction = direction;
        this.packet = packet;
    }

    /**
     * コンストラクタ
     *
     * @param direction      通信方向
     * @param packet         パケット
     * @param sequenceNumber シーケンス番号
     */
    public PacketEnvelope(final Direction direction, final BtMessage packet, final int sequenceNumber) {
        this.direction = direction;
        this.packet = packet;
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * ペイロード取得
     *
     * @return ペイロード
     */
    public ResultListener<T> getPayload() {
        return payload;
    }

    /**
     * 通信方向取得
     *
     * @return 通信方向
     */
    public Direction getDirection() {
        return direction;
    }

    /**
     * ヘッダ取得
     *
     * @return ヘッダ
     */
    public DppTask getHeader() {
        return header;
    }

    /**
     * パケット取得
     *
     * @return パケット
     */
    public BtMessage getPacket() {
        return packet;
    }

    /**
     * シーケンス番号取得
     *
     * @return シーケンス番号
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * ペイロード設定
     *
     * @param payload ペイロード
     */
    public void setPayload(final ResultListener<T> payload) {
        this.payload = payload;
    }

    /**
     * ヘッダ設定
     *
     * @param header ヘッダ
     */
    public void setHeader(final DppTask header) {
        this.header = header;
    }

    @Override
    public String toString() {
        return "{" + direction + ":" + packet + "}";
    }

}
