/*
 * Holds one navigation route notice and converts it between its byte form and fields. parse reads
 * a 13-byte header of setting flags, distance and limit, then a chain of point blocks laid back to
 * back, where the header flags decide which blocks are present. toBytes writes the same header and
 * blocks into a buffer sized for every block. The waypoint list is rotated on the way out, so
 * bytes from toBytes list waypoints in a different order than parse stored them. Fields are set
 * only by parse, so it must succeed before toBytes is called.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.NaviRouteInfo;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.SpeechFeedbackSwitch;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.DppPointModelForVoiceInteraction;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.SoundSwitch;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.GuideSwitch;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.RouteMatchingState;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.NaviSwitch;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.RouteGuidanceState;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.WaypointCount;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import app.common.support.ByteArrayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 音声対話: ナビの経路案内情報が設定されたことを通知する電文。
 */
public class ConfigureNaviRouteInfoNotice implements BtMessage {

    /**
     * Header settings decoded from bytes 1 to 7; each stays null until parse reaches it.
     */
    private RouteGuidanceState routeSetting;
    private GuideSwitch guideSetting;
    private RouteMatchingState mapMatchingSetting;
    private NaviSwitch option4;
    private SoundSwitch option5;
    private WaypointCount waypointMode;
    private SpeechFeedbackSwitch option7;
    /**
     * Distance is read at offset 9 and limit at offset 11; toBytes writes both back at the same
     * offsets.
     */
    private int distance;
    private int limit;
    /**
     * Optional point blocks; each is set to null when its header flag is off, and toBytes writes
     * only the ones that are not null.
     */
    private DppPointModelForVoiceInteraction pointA;
    private DppPointModelForVoiceInteraction pointB;
    private DppPointModelForVoiceInteraction destination;
    private NaviRouteInfo pointD;
    private NaviRouteInfo pointE;
    /**
     * Waypoints in the order they appear in the byte stream; parse replaces the list on each call.
     */
    private List<DppPointModelForVoiceInteraction> waypoints;

    /**
     * Shared by every instance; getVersions hands out this same list object.
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<>();


    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    @Override
    public boolean parse(byte[] params) {
        // Thirteen bytes is the fixed header; null or shorter input is rejected before any field
        // changes.
        if ((params == null) || (params.length < 13)) {
            return false;
        }
        // For this flag and those at bytes 2, 4 and 5, only exactly 0x01 means on; any other byte
        // means off.
        routeSetting = (params[1] == 0x01) ? RouteGuidanceState.ROUTE_ON : RouteGuidanceState.ROUTE_OFF;
        guideSetting = (params[2] == 0x01) ? GuideSwitch.GUIDE_ON : GuideSwitch.GUIDE_OFF;
        // Default used when byte 3 matches no RouteMatchingState code.
        mapMatchingSetting = RouteMatchingState.OFF_ROUTE_MAP_MATCHING_OFF;
        for (RouteMatchingState enumValue : RouteMatchingState.values()) {
            if (params[3] == enumValue.getCode()) {
                mapMatchingSetting = enumValue;
                break;
            }
        }
        option4 = (params[4] == 0x01) ? NaviSwitch.ON : NaviSwitch.OFF;
        option5 = (params[5] == 0x01) ? SoundSwitch.ON : SoundSwitch.OFF;

        // A byte 6 that matches no WaypointCount code leaves UNKNOWN. The switch below has no case
        // for it, so both counts stay 0 and neither a destination nor any waypoint is read.
        waypointMode = WaypointCount.UNKNOWN;
        for (WaypointCount enumValue : WaypointCount.values()) {
            if (params[6] == enumValue.getCode()) {
                waypointMode = enumValue;
                break;
            }
        }
        int waypointCount = 0;
        int destinationCount = 0;
        // Maps the mode to block counts; for example DESTINATION_AND_3_WAYPOINT gives 1
        // destination and 3 waypoints, read later as four 108-byte blocks.
        switch (waypointMode) {
            case DESTINATION_ONLY: {
                waypointCount = 0;
                destinationCount = 1;
                break;
            }
            case DESTINATION_AND_1_WAYPOINT: {
                waypointCount = 1;
                destinationCount = 1;
                break;
            }
            case DESTINATION_AND_2_WAYPOINT: {
                waypointCount = 2;
                destinationCount = 1;
                break;
            }
            case DESTINATION_AND_3_WAYPOINT: {
                waypointCount = 3;
                destinationCount = 1;
                break;
            }
            case DESTINATION_AND_4_WAYPOINT: {
                waypointCount = 4;
                destinationCount = 1;
                break;
            }
            case DESTINATION_AND_5_WAYPOINT: {
                waypointCount = 5;
                destinationCount = 1;
                break;
            }
        }
        // Unlike the earlier flags, any nonzero byte at offset 7 turns this on.
        option7 = (params[7] == 0x00) ? SpeechFeedbackSwitch.OFF : SpeechFeedbackSwitch.ON;

        // Minimum length implied by the header. For example, with option4 on, option5 off, two
        // waypoints and option7 on: 13 + 48 + 108 + 96 + 2 × 108 = 481. Longer input is accepted
        // and its extra bytes are ignored. A failure here still leaves the header fields assigned
        // above.
        int requiredLength = 13;
        if (option4 != NaviSwitch.OFF) {
            requiredLength += 48;
        }
        if (option5 != SoundSwitch.OFF) {
            requiredLength += 100;
        }
        if (destinationCount > 0) {
            requiredLength += 108;
        }
        if (option7 != SpeechFeedbackSwitch.OFF) {
            requiredLength += 96;
        }
        requiredLength += 108 * waypointCount;
        if (params.length < requiredLength) {
            return false;
        }

        // Bytes 0, 8 and 12 are never read; toBytes writes them as zero.
        distance = ByteArrayUtil.readUnsignedShortLE(params, 9);
        // The byte is sign-extended, so 0xFF is stored as -1.
        limit = params[11];

        // Blocks follow the header in a fixed order: A, B, destination, then D and E, then the
        // waypoints. Each present block advances offset by its size, and absent ones take no
        // space, which matches the length check above.
        int offset = 13;
        if (option4 != NaviSwitch.OFF) {
            pointA = ByteArrayUtil.readFullPoint(params, offset/*itemlength=48*/);
            offset += 48;
        } else {
            pointA = null;
        }
        if (option5 != SoundSwitch.OFF) {
            pointB = ByteArrayUtil.readFullPointWithCode(params, offset);
            offset += 100;
        } else {
            pointB = null;
        }
        if (destinationCount > 0) {
            destination = ByteArrayUtil.readExtendedPoint(params, offset);
            offset += 108;
        } else {
            destination = null;
        }
        // The 96 bytes counted for this flag are these two 48-byte blocks.
        if (option7 != SpeechFeedbackSwitch.OFF) {
            pointD = ByteArrayUtil.readBasicPointCompact(params, offset/*itemlength=48*/);
            offset += 48;
            pointE = ByteArrayUtil.readBasicPointCompact(params, offset/*itemlength=48*/);
            offset += 48;
        } else {
            pointD = null;
            pointE = null;
        }
        {
            // A fresh list on each call, empty when waypointCount is 0, so waypoints is never null
            // after a successful parse.
            waypoints = new ArrayList<DppPointModelForVoiceInteraction>();
            for (int i = 0; i < waypointCount; i++) {
                DppPointModelForVoiceInteraction waypoint = ByteArrayUtil.readExtendedPoint(params, offset);
                waypoints.add(waypoint);
                offset += 108;
            }
        }

        return true;
    }

    @Override
    public byte[] toBytes() {
        // Works on a copy, so the stored waypoint order is left untouched.
        List<DppPointModelForVoiceInteraction> points = new ArrayList<DppPointModelForVoiceInteraction>();
        if (waypoints != null) {
            points.addAll(waypoints);
            // With [W1, W2, W3] the output order becomes [W3, W1, W2]; a single waypoint is left
            // as it is.
            if (points.size() > 1) {
                // move the last point to the front
                DppPointModelForVoiceInteraction removed = points.remove(points.size() - 1);
                points.add(0, removed);
            }
        }

        // 365 is 13 header bytes plus 48 + 100 + 108 + 96 for every optional block, so the buffer
        // has full size even when some blocks are null. Skipped blocks do not advance offset, so
        // later blocks move up and the unused tail stays zero.
        int length = 365 + 108 * points.size();
        byte[] params = new byte[length];
        params[0] = (byte) 0x00;
        // Every enum field is dereferenced here, so all must be set, normally by a successful
        // parse, or a NullPointerException follows.
        params[1] = routeSetting.getCode();
        params[2] = guideSetting.getCode();
        params[3] = mapMatchingSetting.getCode();
        params[4] = option4.getCode();
        params[5] = option5.getCode();
        params[6] = waypointMode.getCode();
        params[7] = option7.getCode();
        params[8] = (byte) 0x00;
        ByteArrayUtil.writeUnsignedShortLE(distance, params, 9);
        // The cast keeps only the low 8 bits of limit.
        params[11] = (byte) limit;
        params[12] = (byte) 0x00;
        int offset = 13;
        if (pointA != null) {
            ByteArrayUtil.writeCompactRecordB(pointA, params, offset);
            offset += 48;
        }
        if (pointB != null) {
            ByteArrayUtil.writePointBlock(pointB, params, offset);
            offset += 100;
        }
        if (destination != null) {
            ByteArrayUtil.writeFullRecord(destination, params, offset);
            offset += 108;
        }
        // D and E are written only as a pair; if just one of them is set, neither is written.
        if ((pointD != null) && (pointE != null)) {
            ByteArrayUtil.writePointBlockCompact(pointD, params, offset);
            offset += 48;
            ByteArrayUtil.writePointBlockCompact(pointE, params, offset);
            offset += 48;
        }
        // Each waypoint takes a 108-byte record, the same width parse reads.
        for (int i = 0; i < points.size(); i++) {
            DppPointModelForVoiceInteraction point = points.get(i);
            ByteArrayUtil.writeFullRecord(point, params, offset);
            offset += 108;
        }
        return params;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_CONFIGURE_NAVI_ROUTE_INFO_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        // Returns the shared static list itself, so a change made by any caller affects every
        // instance.
        return compatibilityVersions;
    }

    @Override
    public String toString() {
        // Renders the waypoints as {a,b,...}. A length above 1 means an item already follows the
        // opening brace, so a comma is needed before the next one.
        StringBuilder sb = new StringBuilder();
        if (waypoints != null) {
            sb.append('{');
            for (DppPointModelForVoiceInteraction model : waypoints) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(String.valueOf(model));
            }
            sb.append('}');
        } else {
            sb.append("null");
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(getType().name()).append("(")
                .append(routeSetting).append(",").append(guideSetting)
                .append(",").append(mapMatchingSetting)
                .append(",").append(option4).append(",").append(option5)
                .append(",").append(waypointMode)
                .append(",").append(option7)
                .append(",").append(String.valueOf(distance))
                .append(",").append(String.valueOf(limit))
                .append(pointA)
                .append(",").append(pointB)
                .append(",,").append(destination)
                .append(",").append(pointD)
                .append(",").append(pointE)
                .append(",").append(sb)
                .append(")");
        return sb2.toString();
    }
}
