/*
 * Connection authentication request with no payload. parse accepts only an empty array, and
 * toBytes produces one.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 接続認証要求
 *
 */
public class AuthenConnectionReq implements BtMessage {

    private static List<DppCompatibilityVersionModel> VERSIONS = new ArrayList<>();

    static {
        VERSIONS.add(new DppCompatibilityVersionModel( 1, 0, 0));
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.AUTHEN_CONNECTION_REQ;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return VERSIONS;
    }

    /**
     * データは存在しないため長さのみ確認
     */
    @Override
    public boolean parse(byte[] payload) {
        // With no fields to fill, the length is the only check; any non-empty payload is rejected.
        if (payload.length != 0) {
            return false;
        }
        return true;
    }

    @Override
    public byte[] toBytes() {
        // A new empty array is returned on each call.
        return new byte[0];
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getType().name()).append("(")
                .append(")");
        return sb.toString();
    }

}
