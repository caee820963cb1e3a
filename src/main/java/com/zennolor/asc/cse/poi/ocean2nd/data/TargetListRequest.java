/*
 * Models a request with no payload: toBytes always sends an empty array and parse accepts only an
 * empty one. It reports a compatibility version list shared by all instances and prints just its
 * type name.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.util.ArrayList;
import java.util.List;

public class TargetListRequest implements BtMessage {
    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<>();

    static {
        TargetListRequest.compatibilityVersions.add(new DppCompatibilityVersionModel(1, 2, 0));
    }

    @Override
    public boolean parse(final byte[] array) {
        // Any payload byte makes the frame invalid.
        return array.length == 0;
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
        return PacketType.TARGET_LIST_REQ;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return TargetListRequest.compatibilityVersions;
    }

    @Override
    public String toString() {
        return this.getType().name() + "()";
    }
}
