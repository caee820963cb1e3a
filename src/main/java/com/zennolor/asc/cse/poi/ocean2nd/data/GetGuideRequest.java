/*
 * Represents a guide request that carries no payload: parse succeeds only on a zero-length frame,
 * and toBytes returns a new empty array.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * カテゴリー：DATA
 * 種別：GET_GUIDE_REQ
 * データ：
 * 該当なし
 */
public class GetGuideRequest implements BtMessage {

    /**
     * The static block adds version 1.0.0 once, and getVersions returns this shared list to every
     * instance.
     */
    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();

    static {
        versions.add(new DppCompatibilityVersionModel(1, 0, 0));
    }

    @Override
    public boolean parse(byte[] frameData) {
        return frameData.length == 0;
    }

    @Override
    public byte[] toBytes() {
        return new byte[0];
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.GET_GUIDE_REQ;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versions;
    }

    @Override
    public String toString() {
        return getType().name() + "()";
    }
}
