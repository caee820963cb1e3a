/*
 * Carries the answer to a location request as a nine-byte frame: a result byte followed by
 * latitude and longitude as four-byte little-endian integers. parse and toBytes move those three
 * values between the frame and the fields. toGeoPoint turns the raw integers into a DppGeoPoint
 * through ByteArrayUtil's degree and datum conversions.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import app.common.support.ByteArrayUtil;
import app.common.support.Point3D;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.DppGeoPoint;
import com.zennolor.asc.cse.lch.welleza.dto.DppResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 種別：GET_LOCATION_RES
 * フレーム上の配置：
 * 1 byte：
 * • 0x00 正常終了
 * • 0xFF 異常終了
 * 2-5 byte: 緯度
 * 6-9 byte: 経度
 */
public class GetLocationResponse implements BtMessage {

    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();

    private Result result;
    /**
     * These hold the raw integers exactly as read from the frame. toGeoPoint converts them, but
     * the getters below do not.
     */
    private int latitude;
    private int longitude;

    static {
        versions.add(new DppCompatibilityVersionModel(1, 0, 0));
    }

    @Override
    public boolean parse(byte[] frameData) {
        if (frameData.length != 9) return false;
        // Bytes other than 0x00 fall back to NG_ERROR_UNKNOWN (0xFF), so only the length can make
        // parse fail.
        result = Result.NG_ERROR_UNKNOWN;
        for (Result r : Result.values()) {
            if (frameData[0] == r.getCode()) {
                result = r;
                break;
            }
        }
        // Coordinates are read even when the result byte reports an error.
        latitude = ByteArrayUtil.readIntLittleEndian(frameData, 1);
        longitude = ByteArrayUtil.readIntLittleEndian(frameData, 5);
        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] buff = new byte[9];
        // No setters exist, so result must come from a successful parse; otherwise it is null
        // here.
        buff[0] = result.getCode();
        ByteArrayUtil.writeIntLittleEndian(this.latitude, buff, 1);
        ByteArrayUtil.writeIntLittleEndian(this.longitude, buff, 5);
        return buff;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.GET_LOCATION_RES;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versions;
    }

    public int getLatitude() {
        return latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    public Result getResult() {
        return result;
    }

    /**
     * The conversion uses the stored values whatever the result is and passes an altitude of 0.0.
     */
    public DppGeoPoint toGeoPoint() {
        // The raw values go through toDegrees and then tokyoToWgs84. X becomes latitude and Y becomes
        // longitude. Each is multiplied by 1,000,000 and truncated toward zero, so 35.6812345
        // becomes 35681234.
        Point3D mp = ByteArrayUtil.tokyoToWgs84(ByteArrayUtil.toDegrees(getLatitude()), ByteArrayUtil.toDegrees(getLongitude()), 0.0D);
        DppGeoPoint point = new DppGeoPoint();
        point.setLatitude((int) (mp.getX() * 1000000));
        point.setLongitude((int) (mp.getY() * 1000000));
        return point;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + result + "," + latitude + "," + longitude + ")";
    }

    public enum Result {
        OK((byte) 0x00, DppResultCode.OK),
        NG_ERROR_UNKNOWN((byte) 0xFF, DppResultCode.NG_ERROR_UNKNOWN);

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
