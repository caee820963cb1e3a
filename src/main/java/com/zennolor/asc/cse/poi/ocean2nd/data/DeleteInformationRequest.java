/*
 * Represents a delete request whose payload is always five bytes. parse checks only the length and
 * ignores the contents, and toBytes emits one fixed pattern.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * カテゴリー：DATA
 * 種別：DELETE_INFORMATION_REQ
 * データ：5byte 固定
 */
public class DeleteInformationRequest implements BtMessage {

    /**
     * Version 1.1.0 is added once by the static block, and every instance shares this list.
     */
    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();

    static {
        versions.add(new DppCompatibilityVersionModel(1, 1, 0));
    }

    @Override
    public boolean parse(byte[] frameData) {
        return frameData.length == 5;
    }

    @Override
    public byte[] toBytes() {
        // The same five bytes go out every time, since the class holds no fields to encode.
        return new byte[]{0x01, 0x00, 0x00, 0x00, 0x00};
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.DELETE_INFORMATION_REQ;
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
