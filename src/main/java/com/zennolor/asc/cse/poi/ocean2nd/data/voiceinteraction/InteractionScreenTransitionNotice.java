/*
 * Represents a screen-transition notice in a voice interaction whose one-byte body holds no data:
 * parse succeeds only for a single byte and ignores its value, and toBytes always sends one zero
 * byte.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

public class InteractionScreenTransitionNotice implements BtMessage {
    private static List<DppCompatibilityVersionModel> versionModels = new ArrayList<>();

    static {
        versionModels.add( new DppCompatibilityVersionModel( 0x03,0,0 ) );
        versionModels.add( new DppCompatibilityVersionModel( 0x05,0,0 ) );
    }

    @Override
    public boolean parse(byte[] data) {
        return data.length == 1;
    }

    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[1];

        bytes[0] = 0;

        return bytes;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_INTERACTION_SCREEN_TRANSITION_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versionModels;
    }

    @Override
    public String toString() {
        // With no fields, the text is just the packet type name followed by empty parentheses.
        return getType().name() + "()";
    }
}
