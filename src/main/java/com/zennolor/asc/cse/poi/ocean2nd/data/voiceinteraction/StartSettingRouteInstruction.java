/*
 * Converts a route-setting instruction to and from a byte payload holding a destination and a list
 * of waypoints. parse maps the leading kind byte to whether a destination is present and how many
 * waypoints follow, then reads each point as a 104-byte record. toBytes writes the kind byte and
 * the points back as 104-byte records. The two methods rotate the waypoint list in opposite
 * directions, so the first waypoint on the wire is kept last in memory and returns to the front
 * when encoded.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.DppPointModelForVoiceInteraction;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import app.common.support.ByteArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class StartSettingRouteInstruction implements BtMessage {
    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();
    public enum RouteKind {
        DESTINATION_ONLY(0x00),
        WAYPOINT_ONLY(0x01),
        DESTINATION_AND_1_WAYPOINT(0x02),
        DESTINATION_AND_2_WAYPOINT(0x03),
        DESTINATION_AND_3_WAYPOINT(0x04),
        DESTINATION_AND_4_WAYPOINT(0x05),
        DESTINATION_AND_5_WAYPOINT(0x06),
        UNKNOWN(0xFF);
        private byte code;
        RouteKind(int value) {
            code = (byte) value;
        }
        public byte getCode() {
            return code;
        }
    }

    private RouteKind kind;
    private DppPointModelForVoiceInteraction destination;
    private List<DppPointModelForVoiceInteraction> waypoints;

    static {
        versions.add(new DppCompatibilityVersionModel(3, 0, 0));
        versions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    @Override
    public boolean parse(byte[] addParam) {
        if (addParam.length < 1) {
            return false;
        }
        // Unmatched codes become UNKNOWN, which the switch's default treats as no destination and
        // no waypoints, so only the kind byte is required.
        kind = RouteKind.UNKNOWN;
        for (RouteKind k : RouteKind.values()) {
            if (addParam[0] == k.getCode()) {
                kind = k;
                break;
            }
        }

        int ofst = 1;
        boolean dest;
        int wayCount = 0;
        switch (kind) {
            case DESTINATION_ONLY:
                dest = true;
                wayCount = 0;
                break;
            case WAYPOINT_ONLY:
                dest = false;
                wayCount = 1;
                break;
            case DESTINATION_AND_1_WAYPOINT:
                dest = true;
                wayCount = 1;
                break;
            case DESTINATION_AND_2_WAYPOINT:
                dest = true;
                wayCount = 2;
                break;
            case DESTINATION_AND_3_WAYPOINT:
                dest = true;
                wayCount = 3;
                break;
            case DESTINATION_AND_4_WAYPOINT:
                dest = true;
                wayCount = 4;
                break;
            case DESTINATION_AND_5_WAYPOINT:
                dest = true;
                wayCount = 5;
                break;
            default:
                dest = false;
        }
        // Minimum size is the kind byte plus 104 bytes per point. For example,
        // DESTINATION_AND_2_WAYPOINT needs 1 + 104*3 = 313 bytes. Longer arrays pass, and the
        // extra bytes are ignored.
        int required = 1 + 104 * ((dest ? 1 : 0) + wayCount);
        if (addParam.length < required) {
            return false;
        }
        // When no destination is expected, destination keeps whatever value it held before this
        // call.
        if (dest) {
            destination = ByteArrayUtil.readPointVariant(addParam, ofst);
            ofst += 104;
        }
        waypoints = new ArrayList<DppPointModelForVoiceInteraction>();
        for (int i = 0; i < wayCount; i++) {
            DppPointModelForVoiceInteraction way = ByteArrayUtil.readPointVariant(addParam, ofst);
            waypoints.add(way);
            ofst += 104;
        }
        // 先頭の経由地を末尾に回す
        if (waypoints.size() > 1) {
            DppPointModelForVoiceInteraction way1 = waypoints.remove(0);
            waypoints.add(way1);
        }
        return true;
    }

    @Override
    public byte[] toBytes() {
        List<DppPointModelForVoiceInteraction> pointList = new ArrayList<>();
        if (waypoints != null) {
            pointList.addAll(waypoints);
            // 末尾の経由地を先頭に戻す
            if (pointList.size() > 1) {
                DppPointModelForVoiceInteraction last = pointList.remove(pointList.size() - 1);
                pointList.add(0, last);
            }
        }
        // A destination slot is always reserved. For WAYPOINT_ONLY or a null destination, the last
        // 104 bytes stay zero; for example, one waypoint with no destination gives 1 + 104*2 = 209
        // bytes.
        int size = 1 + 104 * (pointList.size() + 1);
        byte[] addParam = new byte[size];
        // kind is set only in parse, so this needs a successful parse first.
        addParam[0] = kind.getCode();
        int ofst = 1;
        // WAYPOINT_ONLY skips any stored destination, so the waypoints start right after the kind
        // byte.
        if ((kind != RouteKind.WAYPOINT_ONLY) && (destination != null)) {
            ByteArrayUtil.writeShortRecord(destination, addParam, ofst);
            ofst += 104;
        }
        for (int i = 0; i < pointList.size(); i++) {
            ByteArrayUtil.writeShortRecord(pointList.get(i), addParam, ofst);
            ofst += 104;
        }
        return addParam;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_START_SETTING_ROUTE_INSTRUCTION;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versions;
    }

    @Override
    public String toString() {
        StringBuilder wayStr = new StringBuilder();
        if (waypoints != null) {
            wayStr.append('{');
            for (DppPointModelForVoiceInteraction point : waypoints) {
                // A length above 1 means the brace and at least one point are already in place, so
                // commas go only between entries.
                if (wayStr.length() > 1) {
                    wayStr.append(',');
                }
                wayStr.append(String.valueOf(point));
            }
            wayStr.append('}');
        } else {
            wayStr.append("null");
        }
        return getType() + "(" + kind + "," + destination + "," + wayStr + ")";
    }
}
