/*
 * A payload-less message in the ACK category, shared through one static instance. parse always
 * fails, toBytes gives an empty array and there is no packet type.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 空パケット
 *
 */
public class EmptyMessage implements BtMessage {

    private static EmptyMessage instance = new EmptyMessage();
    /**
     * The same empty array is returned by every toBytes call.
     */
    private static byte[] EMPTY_PAYLOAD = new byte[]{};

    public static EmptyMessage getInstance() {
        return instance;
    }

    /**
     * パケットデータを解析し内部DTOにセットする
     *
     * @param payload データ
     * @return false
     */
    @Override
    public boolean parse(byte[] payload) {
        // Returns false for every payload, even an empty one, so this message never takes state
        // from received data.
        return false;
    }

    /**
     * DTOの内容をbyteデータに変換する
     */
    @Override
    public byte[] toBytes() {
        return EMPTY_PAYLOAD;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.ACK;
    }

    @Override
    public PacketType getType() {
        // There is no packet type, which is why toString prints the category name instead.
        return null;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        // A new list is built on each call, unlike the static version lists of the other messages.
        List<DppCompatibilityVersionModel> list = new ArrayList<>();
        list.add(new DppCompatibilityVersionModel(0, 0, 0));
        return list ;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getCategory().name()).append("(").append(")");
        return sb.toString();
    }
}
