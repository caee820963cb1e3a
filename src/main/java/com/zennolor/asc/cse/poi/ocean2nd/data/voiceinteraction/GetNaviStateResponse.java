/*
 * Decodes and encodes a fixed 999-byte response that reports navigation status, the current view
 * type, a two-byte count and, for the READING_LIST view only, four one-byte values. parse resolves
 * bytes 0 and 1 to enums with defaults, reads the count from bytes 3 and 4, and reads bytes 6 to 9
 * only when the view is READING_LIST. toBytes mirrors this layout and leaves every other byte
 * zero. The view type therefore decides which part of the body carries data in both directions.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import app.common.support.ByteArrayUtil;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.NaviStatus;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.NaviViewType;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

public class GetNaviStateResponse implements BtMessage {
    private static List<DppCompatibilityVersionModel> versionModels = new ArrayList<>();

    static {
        versionModels.add( new DppCompatibilityVersionModel( 0x03,0,0 ) );
        versionModels.add( new DppCompatibilityVersionModel( 0x05,0,0 ) );
    }

    private NaviStatus resultCode;
    private NaviViewType state;
    private int count;
    private int valueA;
    private int valueB;
    private int valueC;
    private int valueD;

    @Override
    public boolean parse(byte[] data) {
        if ( data.length != 999 ) {
            return false;
        }

        // Status bytes that match no code default to OK.
        resultCode = NaviStatus.OK;
        for ( NaviStatus eachResultCode : NaviStatus.values() ) {
            if ( data[0] == eachResultCode.getCode() ) {
                resultCode = eachResultCode;
                break;
            }
        }

        // View bytes that match no code default to READING_LIST, which also causes bytes 6 to 9 to
        // be read.
        state = NaviViewType.READING_LIST;
        for ( NaviViewType eachState : NaviViewType.values() ) {
            if ( data[1] == eachState.getCode() ) {
                state = eachState;
                break;
            }
        }

        // The count is decoded by ByteArrayUtil from bytes 3 and 4 only; bytes 2 and 5 are never
        // read.
        count = ByteArrayUtil.readVariableInt( new byte[] { data[3], data[4] });

        switch ( state ) {
            case READING_LIST:
                // Signed bytes: 0xFF reads as -1, which toString shows as null.
                valueA = data[6];
                valueB = data[7];
                valueC = data[8];
                valueD = data[9];
                break;
            // For any other view the four values keep whatever they held before, which is 0 on a
            // fresh object.
            default:
                break;
        }


        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] res = new byte[999];

        res[0] = resultCode.getCode();
        res[1] = state.getCode();
        res[2] = 0;
        // Encodes the count into two bytes for offsets 3 and 4, the slots parse reads it from.
        byte[] countBytes = ByteArrayUtil.writeShortValue( count, 2 );
        res[3] = countBytes[0];
        res[4] = countBytes[1];

        switch ( state ) {
            case READING_LIST:
                res[6] = (byte) valueA;
                res[7] = (byte) valueB;
                res[8] = (byte) valueC;
                res[9] = (byte) valueD;
                break;
            // Other views leave bytes 6 to 9 zero even when the value fields hold data.
            default:
                break;
        }

        return res;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_GET_NAVI_STATE_RES;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versionModels;
    }

    @Override
    public String toString() {
        String valueAText = valueA >= 0 ? String.valueOf( valueA ) : null;
        String valueBText = valueB >= 0 ? String.valueOf( valueB ) : null;
        String valueCText = valueC >= 0 ? String.valueOf( valueC ) : null;
        String valueDText = valueD >= 0 ? String.valueOf( valueD ) : null;

        return getType().name() + "(" + resultCode + "," + state + "," + count + ",," + valueAText + "," +
                                        valueBText + "," + valueCText + "," + valueDText + ")";
    }


}
