/*
 * Decodes and encodes a variable-length notice that carries a kind byte, a point count and a run
 * of 12-byte route points after a 5-byte header. parse reads the header, checks the total length
 * against the count and decodes each point with ByteArrayUtil, then rotates the list. toBytes
 * undoes that rotation on a copy before writing the points back through ByteArrayUtil, so a parse
 * followed by toBytes keeps the wire order.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import app.common.support.ByteArrayUtil;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.DppPointModelForVoiceInteraction;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

public class NaviRoutePointSequenceInfoNotice implements BtMessage {
    private static List<DppCompatibilityVersionModel> versionModels = new ArrayList<>();

    static {
        versionModels.add( new DppCompatibilityVersionModel( 0x03,0,0 ) );
        versionModels.add( new DppCompatibilityVersionModel( 0x05,0,0 ) );
    }

    private int kind;
    private int pointCount;
    private List<DppPointModelForVoiceInteraction> points;

    @Override
    public boolean parse(byte[] data) {
        kind = data[0];
        // pointCount comes from byte 1 and sets the expected frame length.
        pointCount = data[1];
        // For 3 points the frame must be 5 + 36 = 41 bytes; any mismatch returns false before
        // points is replaced.
        if ( data.length != 5 + ( 12 * pointCount ) ) {
            return false;
        }

        points = new ArrayList<>();
        // Points sit back to back after the header, so point i starts at 5 + 12 * i.
        for ( int offset = 5, i = 0; i < pointCount; offset += 12, i ++ ) {
            DppPointModelForVoiceInteraction point = ByteArrayUtil.readCompactPoint( data, offset );
            points.add( point );
        }
        // The first point on the wire is moved to the end of the list
        if ( points.size() > 1 ) {
            // Wire order A,B,C becomes B,C,A; lists of zero or one point are left as they are.
            DppPointModelForVoiceInteraction workPoint = points.remove(0);
            points.add( workPoint );
        }

        return true;
    }

    @Override
    public byte[] toBytes() {
        List<DppPointModelForVoiceInteraction> workPoints = new ArrayList<>();
        if ( points != null ) {
            workPoints.addAll( points );
            // Moves the last point back to the front, so B,C,A is sent as A,B,C; the copy leaves
            // points itself unchanged.
            if ( workPoints.size() > 1 ) {
                DppPointModelForVoiceInteraction workPoint = workPoints.remove( workPoints.size() - 1 );
                workPoints.add( 0, workPoint );
            }
        }

        // The frame is sized from the list while byte 1 is written from pointCount; with null
        // points only the 5-byte header is produced.
        byte[] res = new byte[ 5 + ( 12 * workPoints.size() ) ];

        res[0] = (byte) kind;
        res[1] = (byte) pointCount;
        res[2] = 0;
        res[3] = 0;
        res[4] = 0;

        for ( int offset = 5, i = 0; i < workPoints.size(); offset += 12, i ++ ) {
            ByteArrayUtil.writeCompactRecord( workPoints.get( i ), res, offset );
        }


        return res;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_NAVI_ROUTE_POINT_SEQUENCE_INFO_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versionModels;
    }

    @Override
    public String toString() {
        StringBuilder pointsText = new StringBuilder();
        if ( points != null ) {
            pointsText.append( '{' );
            for ( DppPointModelForVoiceInteraction point : points ) {
                // A length above 1 means a point already follows the opening brace, so commas go
                // only between points.
                if ( pointsText.length() > 1 ) {
                    pointsText.append( ',' );
                }
                pointsText.append( String.valueOf( point ) );
            }
            pointsText.append( '}' );
        } else {
            pointsText.append( "null" );
        }

        return getType().name() + "(" + String.valueOf( kind ) + "," + String.valueOf( pointCount ) + "," +
                                        pointsText + ")";
    }

}
