/*
 * Converts a guide reply to and from a fixed 465-byte frame: a reserved byte, a result byte, a
 * point count, two reserved bytes, then five 92-byte point slots. parse and toBytes rotate the
 * point list in opposite directions, so the first frame slot becomes the last list element and a
 * round trip restores slot order. toPointModels copies the parsed points into a DTO for the rest
 * of the program.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import app.common.support.ByteArrayUtil;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.DppPointModel;
import com.zennolor.asc.cse.lch.welleza.dto.DppPointModelsDto;
import com.zennolor.asc.cse.lch.welleza.dto.DppResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 種別：GET_GUIDE_RES
 * フレーム上の配置：
 * 1 byte: 予備 （常に0x00）
 * 2 byte:
 * • 0x00 正常終了
 * • 0xFF 異常終了
 * 3 byte: 位置情報数
 * 4-5 byte: 予備
 * 6 byte-: 位置情報（1件 92 byte）
 */
public class GetGuideResponse implements BtMessage {

    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();

    private Result result;
    private List<DppPointModel> points;

    static {
        versions.add(new DppCompatibilityVersionModel(1, 0, 0));
    }

    @Override
    public boolean parse(byte[] frameData) {

        if (frameData.length != 465) return false;

        // Only 0x00 counts as OK. Any other byte, not just 0xFF, becomes NG_ERROR, so toBytes may
        // send 0xFF where a different byte arrived.
        result = frameData[1] == 0x00 ? Result.OK : Result.NG_ERROR;

        points = new ArrayList<>();
        // Bytes 0, 3 and 4 are reserved and are not read.
        byte count = frameData[2];
        // (465 - 5) / 92 = 5, so at most five points fit. A count byte of 0x80 or above is
        // negative as a signed byte, so it passes this check and leaves the list empty.
        if (count > (frameData.length - 5) / 92) return false;

        // 6 byte目から 92 byte ずつ位置情報
        int offset = 5;
        for (int i = 0; i < count; i++) {
            DppPointModel point = ByteArrayUtil.readBasicPointShort(frameData, offset);
            points.add(point);
            offset += 92;
        }

        // フレーム上の先頭要素を末尾へ移す
        if (points.size() > 1) {
            // Example: slots A, B, C become the list B, C, A, and toBytes turns it back.
            DppPointModel p = points.remove(0);
            points.add(p);
        }

        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[465];
        // Neither points nor result has a setter, and both start null, so toBytes needs a
        // successful parse first. The copy keeps the rotation below from reordering the parsed
        // list.
        List<DppPointModel> data = new ArrayList<>(this.points);
        // 末尾要素をフレーム上の先頭へ戻す
        if (data.size() > 1) {
            DppPointModel p = data.remove(data.size() - 1);
            data.add(0, p);
        }

        bytes[0] = 0x00;
        bytes[1] = result.getCode();
        // The count comes from points rather than data, which holds the same number of elements.
        bytes[2] = (byte) this.points.size();

        int offset = 5;
        for (int i = 0; i < data.size(); i++) {
            DppPointModel model = data.get(i);
            ByteArrayUtil.writeBasicRecord(model, bytes, offset);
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
        return PacketType.GET_GUIDE_RES;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versions;
    }

    public Result getResult() {
        return result;
    }

    public DppPointModelsDto toPointModels() {
        DppPointModelsDto dto = new DppPointModelsDto();
        if (points != null) {
            // Builds a new DppPointModel from each parsed point. With no parsed points, the DTO's
            // model list is left unset.
            dto.setModels(new ArrayList<DppPointModel>());
            for (DppPointModel m : points) {
                dto.getModels().add(new DppPointModel(m));
            }
        }
        return dto;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (points != null) {
            stringBuilder.append('{');
            for (DppPointModel p : points) {
                // The brace makes the length 1, so the first point is written without a leading
                // comma and each later one gets one.
                if (stringBuilder.length() > 1) stringBuilder.append(',');
                stringBuilder.append(String.valueOf(p));
            }
            stringBuilder.append('}');
        } else {
            stringBuilder.append("null");
        }
        return getType().name() + "(" + result + "," + stringBuilder.toString() + ")";
    }

    public enum Result {
        OK((byte) 0x00, DppResultCode.OK),
        NG_ERROR((byte) 0xFF, DppResultCode.NG_ERROR_UNKNOWN);

        private byte code;
        private DppResultCode resultCode;

        Result(byte code, DppResultCode resultCode) {
            this.code = code;
            this.resultCode = resultCode;
        }

        public DppResultCode getResultCode() {
            return resultCode;
        }

        public byte getCode() {
            return code;
        }
    }
}
