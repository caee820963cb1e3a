/*
 * Carries a route priority in one byte. The nested enum maps each priority to a byte code from 0
 * to 4. parse looks the received byte up among those codes, and toBytes writes back the code of
 * the stored priority.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

/**
 * 音声対話: 経路の再探索開始を指示する電文。
 */
public class StartResearchInstruction implements BtMessage {

    /**
     * Codes must stay unique, since parse takes the first enum whose code matches.
     */
    public enum RoutePriority {
        AUTO((byte) 0x00),
        PRIORITY_TOLL_ROAD((byte) 0x01),
        PRIORITY_GENERAL_ROAD((byte) 0x02),
        PRIORITY_DISTANCE((byte) 0x03),
        PRIORITY_ECO((byte) 0x04);
        private byte code;

        private RoutePriority(byte n) {
            code = n;
        }

        public byte getCode() {
            return code;
        }
    }

    private RoutePriority priority;

    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<>();

    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    @Override
    public boolean parse(byte[] params) {
        // Only length decides failure; the value itself never makes parse return false.
        if (params.length != 1) {
            return false;
        }
        // Codes outside 0 to 4, such as 0x07, fall back to AUTO.
        priority = RoutePriority.AUTO;/*default*/
        for (RoutePriority enumValue : RoutePriority.values()) {
            if (params[0] == enumValue.getCode()) {
                priority = enumValue;
                break;
            }
        }
        return true;
    }

    @Override
    public byte[] toBytes() {
        int i = 0;
        byte[] params = new byte[1];
        // priority is null until parse succeeds, so calling toBytes first throws
        // NullPointerException.
        params[i++] = priority.getCode();
        return params;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_START_RESEARCH_INSTRUCTION;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        // Returns the shared static list itself, not a copy.
        return compatibilityVersions;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getType().name()).append("(").append(priority).append(")");
        return sb.toString();
    }
}
