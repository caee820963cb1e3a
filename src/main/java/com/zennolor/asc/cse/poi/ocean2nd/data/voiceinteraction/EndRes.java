/*
 * Handles the end response, whose payload is exactly one byte. parse checks only the size and
 * keeps nothing. toBytes always sends a single zero byte, so any received value is re-encoded as
 * 0.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

public class EndRes implements BtMessage {
    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();

    static {
        versions.add(new DppCompatibilityVersionModel(3, 0, 0));
        versions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    @Override
    public boolean parse(byte[] addParam) {
        // The byte's value is ignored: any single byte passes, and empty or longer arrays fail.
        if (addParam.length != 1) {
            return false;
        }
        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] addParam = new byte[1];
        addParam[0] = 0;
        return addParam;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_END_RES;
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
