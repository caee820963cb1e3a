/*
 * Converts a list of point records to and from a fixed 461-byte frame: one count byte followed by
 * five 92-byte slots, each read and written through ByteArrayUtil. parse and toBytes rotate the
 * list in opposite directions. The record in the first frame slot therefore sits last in points,
 * and a parse followed by toBytes gives back the same slot order. fromDto fills points from a DTO
 * for sending, and getVersions hands out one static list shared by every instance.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import app.common.support.ByteArrayUtil;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.DppPointModel;
import com.zennolor.asc.cse.lch.welleza.dto.DppPointModelsDto;

import java.util.ArrayList;
import java.util.List;

public class AutoSendInformationRequest implements BtMessage {

    /**
     * The static block below records version 1.1.0 once, and every instance returns this same list
     * object.
     */
    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();

    private List<DppPointModel> points;

    static {
        versions.add(new DppCompatibilityVersionModel(1, 1, 0));
    }

    /**
     * Builds a new DppPointModel from each DTO model. When the DTO holds no model list, points
     * stays null and toBytes then writes a count of zero.
     */
    public static AutoSendInformationRequest fromDto(DppPointModelsDto dto) {
        AutoSendInformationRequest request = new AutoSendInformationRequest();
        if (dto.getModels() != null) {
            request.setPoints(new ArrayList<DppPointModel>());
            for (DppPointModel p : dto.getModels()) {
                request.getPoints().add(new DppPointModel(p));
            }
        }
        return request;
    }

    @Override
    public boolean parse(byte[] frameData) {

        if (frameData.length != 461) return false;

        points = new ArrayList<>();
        byte count = frameData[0];
        // (461 - 1) / 92 = 5, so counts above five are rejected. The count is a signed byte, so a
        // first byte of 0x80 or above reads as negative. The loop then runs no times and parse
        // returns true with an empty list.
        if (count > (frameData.length - 1) / 92) return false;

        int offset = 1;
        for (int i = 0; i < count; i++) {
            DppPointModel point = ByteArrayUtil.readBasicPointShort(frameData, offset);
            points.add(point);
            offset += 92;
        }

        // フレーム上の先頭要素を末尾へ移す
        if (points.size() > 1) {
            // Example: slots A, B, C become the list B, C, A.
            DppPointModel p = points.remove(0);
            points.add(p);
        }

        return true;
    }

    @Override
    public byte[] toBytes() {
        // 461 = 1 + 5 × 92, so the frame has room for exactly five records, and unused slots stay
        // zero.
        byte[] bytes = new byte[461];
        // The rotation works on a copy so that the caller's list keeps its order; no points give
        // an empty copy.
        List<DppPointModel> data = points == null ? new ArrayList<>() : new ArrayList<>(points);
        // 末尾要素をフレーム上の先頭へ戻す
        if (data.size() > 1) {
            // Example: the list B, C, A goes back to slots A, B, C, undoing the turn made in
            // parse.
            DppPointModel p = data.remove(data.size() - 1);
            data.add(0, p);
        }

        // The rotated copy holds every point, so its size is the count.
        bytes[0] = (byte) data.size();
        int offset = 1;
        for (int i = 0; i < data.size(); i++) {
            DppPointModel point = data.get(i);
            ByteArrayUtil.writeBasicRecord(point, bytes, offset);
            offset += 92;
        }

        return bytes;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.AUTO_SEND_INFORMATION_REQ;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versions;
    }

    public List<DppPointModel> getPoints() {
        return points;
    }

    public void setPoints(List<DppPointModel> points) {
        this.points = points;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (points != null) {
            stringBuilder.append('{');
            for (DppPointModel p : points) {
                // After the opening brace the length is 1, so the first point gets no comma and
                // each later one does.
                if (stringBuilder.length() > 1) stringBuilder.append(',');
                stringBuilder.append(String.valueOf(p));
            }
            stringBuilder.append('}');
        } else {
            stringBuilder.append("null");
        }
        return getType() + "(" + stringBuilder + ")";
    }

}
