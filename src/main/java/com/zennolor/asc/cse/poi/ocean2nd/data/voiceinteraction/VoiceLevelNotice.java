/*
 * Carries a voice level as one byte. parse stores the byte with a cap above 100, and toBytes
 * writes the stored value back as a single byte.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

public class VoiceLevelNotice implements BtMessage {
    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();

    private int voiceLevel;
    static {
        versions.add(new DppCompatibilityVersionModel(3, 0, 0));
        versions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    @Override
    public boolean parse(byte[] addParam) {
        if (addParam.length != 1) {
            return false;
        }
        // The byte is sign-extended: 0x80 to 0xFF become -128 to -1 and are not capped. Values 101
        // to 127 become 255, which toBytes writes as 0xFF.
        voiceLevel = addParam[0];
        if (100 < voiceLevel) {
            voiceLevel = 255;
        }
        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] addParam = new byte[1];
        addParam[0] = (byte) voiceLevel;
        return addParam;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_VOICE_LEVEL_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versions;
    }

    @Override
    public String toString() {
        // Negative levels, which come from wire bytes 0x80 to 0xFF, are printed as null.
        String levelStr = (voiceLevel >= 0) ? String.valueOf(voiceLevel) : null;
        return getType().name() + "(" + levelStr + ")";
    }
}
