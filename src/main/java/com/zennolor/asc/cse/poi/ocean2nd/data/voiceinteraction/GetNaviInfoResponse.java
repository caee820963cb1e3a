/*
 * Decodes and encodes a fixed 49-byte response holding navigation information: a result byte, a
 * kind code and a mode code, two SJIS-encoded names and two one-byte values. parse validates the
 * length, resolves the codes with UNKNOWN fallbacks, scans each name field for its terminating
 * zero and reads the values as single bytes. toBytes lays the same fields back at the same offsets
 * with zeroed padding. The layout is 0 result, 1 kind, 2 mode, 3–4 padding, 5–24 first name, 25–44
 * second name, 45–46 values, 47–48 padding.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import app.common.support.ByteArrayUtil;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.NaviInfoKind;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.NaviInfoMode;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class GetNaviInfoResponse implements BtMessage {
    private static List<DppCompatibilityVersionModel> versionModels = new ArrayList<>();

    static {
        versionModels.add( new DppCompatibilityVersionModel( 0x03,0,0 ) );
        versionModels.add( new DppCompatibilityVersionModel( 0x05,0,0 ) );
    }

    public enum ResultCode {
        OK(                        (byte) 0x00 ),
        NG_ERROR_UNKNOWN(          (byte) 0xFF );

        /**
         * The byte argument is not stored; parse and toBytes map result codes to bytes themselves.
         */
        ResultCode( byte _value ) {}
    };

    private ResultCode resultCode;
    private NaviInfoKind category;
    private NaviInfoMode subCategory;
    private String firstName;
    private String secondName;
    private int firstValue;
    private int secondValue;

    @Override
    public boolean parse(byte[] data) {
        if (data.length != 49) {
            return false;
        }

        // Only 0x00 counts as OK; any other byte, for example 0x01, becomes NG_ERROR_UNKNOWN and
        // is written back as 0xFF.
        resultCode = data[0] == 0x00 ? ResultCode.OK : ResultCode.NG_ERROR_UNKNOWN;
        // Kind and mode bytes that match no code stay UNKNOWN.
        category = NaviInfoKind.UNKNOWN;
        for (NaviInfoKind eachCategory : NaviInfoKind.values()) {
            if (data[1] == eachCategory.getCode()) {
                category = eachCategory;
                break;
            }
        }

        subCategory = NaviInfoMode.UNKNOWN;
        for ( NaviInfoMode eachSubCategory : NaviInfoMode.values() ) {
            if ( data[2] == eachSubCategory.getCode() ) {
                subCategory = eachSubCategory;
                break;
            }
        }

        // Names are zero-terminated within fixed 20-byte fields
        int firstNameLength;
        // Counts bytes up to the first zero, capped at 20 so that a field with no terminator stops
        // at offset 24; for example, bytes 41 42 00 give a length of 2.
        for ( firstNameLength = 0; firstNameLength < 20 && data[ 5 + firstNameLength ] != 0; firstNameLength ++ ) {
        }
        try {
            firstName = new String( data, 5, firstNameLength, "SJIS" );
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }

        int secondNameLength;
        // Same scan for the second 20-byte field, which starts at offset 25.
        for ( secondNameLength = 0; secondNameLength < 20 && data[ 25 + secondNameLength ] != 0; secondNameLength ++ ) {
        }
        try {
            secondName = new String( data, 25, secondNameLength, "SJIS" );
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }

        // Bytes are signed, so 0x80–0xFF read as -128 to -1, and toString prints such values as
        // null.
        firstValue = data[45];
        secondValue = data[46];

        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] res = new byte[ 49 ];

        res[ 0 ] = resultCode == ResultCode.OK ? (byte) 0x00 : (byte) 0xFF;
        res[ 1 ] = category.getCode();
        res[ 2 ] = subCategory.getCode();
        res[ 3 ] = 0;
        res[ 4 ] = 0;

        // Name bytes go at offset 5; bytes the encoding leaves unfilled stay zero because a new
        // array starts zeroed, and that zero is the terminator parse looks for.
        byte[] firstNameBytes = ByteArrayUtil.encodeSjisTruncated( firstName, 20 );
        System.arraycopy( firstNameBytes, 0, res, 5, firstNameBytes.length );

        byte[] secondNameBytes = ByteArrayUtil.encodeSjisTruncated( secondName, 20 );
        System.arraycopy( secondNameBytes, 0, res, 25, secondNameBytes.length );

        // The cast keeps only the low 8 bits; for example, 300 is written as 0x2C.
        res[ 45 ] = (byte) firstValue;
        res[ 46 ] = (byte) secondValue;
        res[ 47 ] = 0;
        res[ 48 ] = 0;

        return res;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_GET_NAVI_INFO_RES;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versionModels;
    }

    @Override
    public String toString() {
        String firstNameText = firstName != null ? new String( firstName ) : null;
        String secondNameText = secondName != null ? new String( secondName ) : null;
        String firstValueText = firstValue >= 0 ? String.valueOf( firstValue ) : null;
        String secondValueText = secondValue >= 0 ? String.valueOf( secondValue ) : null;

        return getType().name() + "(" +  resultCode + "," + category + "," + subCategory + "," + firstNameText +     ","
                                      + secondNameText + "," + firstValueText + "," + secondValueText + ")";
    }

}
