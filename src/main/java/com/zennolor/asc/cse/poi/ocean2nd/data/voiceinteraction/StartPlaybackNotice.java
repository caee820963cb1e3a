/*
 * Represents a one-byte voice interaction notice with no payload meaning. parse succeeds only for
 * an array of length one, whatever its value, and toBytes always emits 0x00. Category DATA and
 * versions 3.0.0 and 5.0.0 are constant.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

/**
 * 音声対話: 音声の再生開始を通知する電文。
 */
public class StartPlaybackNotice implements BtMessage {

    /**
     * Static and mutable; every caller of getVersions gets this same list.
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<>();


    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    @Override
    public boolean parse(byte[] params) {
        // Length is the only check. A null array throws NullPointerException instead of returning
        // false.
        if (params.length != 1) {
            return false;
        }
        return true;
    }

    @Override
    public byte[] toBytes() {
        int i = 0;
        byte[] params = new byte[1];
        params[i++] = 0x00;
        return params;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_START_PLAYBACK_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return compatibilityVersions;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getType().name()).append("()");
        return sb.toString();
    }
}
