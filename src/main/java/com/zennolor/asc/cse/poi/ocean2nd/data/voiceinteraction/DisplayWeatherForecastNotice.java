/*
 * Handles the weather forecast display notice, which carries no payload. parse accepts only an
 * empty array and stores nothing. toBytes always returns an empty array, so a parse followed by
 * toBytes yields the same zero-length payload.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

public class DisplayWeatherForecastNotice implements BtMessage {
    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();

    static {
        versions.add(new DppCompatibilityVersionModel(3, 0, 0));
        versions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    @Override
    public boolean parse(byte[] addParam) {
        // Any non-empty payload is rejected, whatever its contents.
        if (addParam.length != 0) {
            return false;
        }
        return true;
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
        return PacketType.VOICE_INTERACTION_DISPLAY_WEATHER_FORECAST_NOTICE;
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
