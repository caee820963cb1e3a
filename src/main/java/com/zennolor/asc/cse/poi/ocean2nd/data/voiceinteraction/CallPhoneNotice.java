/*
 * Converts a call-phone request between a fixed 53-byte frame and two strings, a destination name
 * and a phone number, both handled as SJIS text. The frame holds byte 0 (written as 0), a 36-byte
 * name field at offsets 1 to 36, a 13-byte number field at offsets 37 to 49, and reserved bytes 50
 * to 52. parse fills the two fields, and toBytes encodes them back through ByteArrayUtil. The
 * version list of 3.0.0 and 5.0.0 is built once and shared by every instance.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import app.common.support.ByteArrayUtil;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 電話発信要求通知の定義<br/>
 * <p>
 * バイナリとの相互変換に使用する。
 */
public class CallPhoneNotice implements BtMessage {
    /**
     * 対応するDPPバージョン。
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions =
        new ArrayList<DppCompatibilityVersionModel>();

    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    private String destinationName;
    private String phoneNumber;

    /**
     * 合計53bytesの固定電文。<p>
     * 発信者名と電話番号をSJISとして扱う。
     */
    @Override
    public boolean parse(byte[] value) {
        // Any other length returns false before either field is touched.
        if (value.length != 53) { // 53bytes固定値
            return false;
        }

        int destinationNameLength;
        // Scans at most 36 bytes from offset 1 and stops at the first zero, so the name ends at
        // its terminator or fills the whole field. For example, a zero at offset 6 gives a 5-byte
        // name.
        for (destinationNameLength = 0; destinationNameLength < 36; destinationNameLength++) {
            if (value[0x01 + destinationNameLength] == 0) {
                break;
            }
        }
        try {
            // If the SJIS charset is not available, the exception is printed and destinationName
            // keeps its previous value.
            destinationName = new String(value, 0x01, destinationNameLength, "SJIS");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int phoneNumberLength;
        // Runs the same terminator scan over the number field, which starts at 0x25 (37), just
        // after the name field.
        for (phoneNumberLength = 0; phoneNumberLength < 13; phoneNumberLength++) {
            if (value[0x25 + phoneNumberLength] == 0) {
                break;
            }
        }
        try {
            phoneNumber = new String(value, 0x25, phoneNumberLength, "SJIS");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 最後のバイト列はReserveBytes
        return true;
    }

    /**
     * 合計53bytesの固定電文。<p>
     * 各項目は占有サイズ分のbytesに加工して格納する。
     */
    @Override
    public byte[] toBytes() {
        byte[] retval = new byte[53]; // 53bytes固定値

        // シーケンス番号は0とする。
        retval[0] = 0;

        // 発信者名は36バイト
        byte[] newDestinationNameBytes = ByteArrayUtil.encodeSjisTruncated(destinationName, 36);
        // The copy length comes from the encoded array, so a shorter result leaves the rest of the
        // field zero. The array must be at most 36 bytes to stay inside offsets 1 to 36 and clear
        // of the number field.
        System.arraycopy(newDestinationNameBytes, 0, retval, 1, newDestinationNameBytes.length);

        // 電話番号は13バイト
        byte[] phoneNumberBytes = ByteArrayUtil.encodeSjisTruncated(ByteArrayUtil.normalizeDigits(phoneNumber), 13);
        // phoneNumber passes through ByteArrayUtil.normalizeDigits before encoding and is copied
        // to offset 37. The array must be at most 13 bytes to stay clear of the reserved bytes
        // from offset 50.
        System.arraycopy(phoneNumberBytes, 0, retval, 37, phoneNumberBytes.length);

        // 最後のバイト列はReserveBytesであることから、0が埋められているためそのまま返す。
        retval[50] = 0;
        retval[50] = 0;
        retval[50] = 0;

        return retval;
    }

    /**
     * このフレームのカテゴリを返す。データ部となる。
     */
    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    /**
     * 音声応答カテゴリの電話発信要求通知。
     */
    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_CALL_PHONE_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return CallPhoneNotice.compatibilityVersions;
    }

    @Override
    public String toString() {
        // String concatenation prints null for a field that parse has not set.
        return this.getType().name() + "(" + destinationName + "," + phoneNumber + ")";
    }
}
