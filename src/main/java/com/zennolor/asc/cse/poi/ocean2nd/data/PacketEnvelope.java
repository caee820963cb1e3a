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
     * タスク
     */
    private DppTask task;

    /**
     * 結果リスナー
     */
    private ResultListener<T> listener;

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
     * 結果リスナー取得
     *
     * @return 結果リスナー
     */
    public ResultListener<T> getListener() {
        return listener;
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
     * タスク取得
     *
     * @return タスク
     */
    public DppTask getTask() {
        return task;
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
     * 結果リスナー設定
     *
     * @param listener 結果リスナー
     */
    public void setListener(final ResultListener<T> listener) {
        this.listener = listener;
    }

    /**
     * タスク設定
     *
     * @param task タスク
     */
    public void setTask(final DppTask task) {
        this.task = task;
    }

    @Override
    public String toString() {
        return "{" + direction + ":" + packet + "}";
    }

}
