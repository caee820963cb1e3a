/*
 * Decodes and encodes a one-byte request that names a navigation view type. parse accepts only one
 * byte and maps it to a NaviViewType by code, and toBytes writes that code back.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.NaviViewType;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

public class GetNaviStateRequest implements BtMessage {
    private static List<DppCompatibilityVersionModel> versionModels = new ArrayList<>();

    static {
        versionModels.add( new DppCompatibilityVersionModel( 0x03,0,0 ) );
        versionModels.add( new DppCompatibilityVersionModel( 0x05,0,0 ) );
    }

    private NaviViewType state;

    @Override
    public boolean parse(byte[] data) {

        // Other lengths return false and keep the previous state.
        if ( data.length != 1 ) {
            return false;
        }

        // Bytes that match no view type default to READING_LIST, so after a round trip they come
        // back as READING_LIST's code.
        state = NaviViewType.READING_LIST;
        for ( NaviViewType eachState : NaviViewType.values() ) {
            if ( data[0] == eachState.getCode() ) {
                state = eachState;
                break;
            }
        }

        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[1];

        // Throws NullPointerException if state was never set by a successful parse.
        bytes[0] = state.getCode();

        return bytes;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_GET_NAVI_STATE_REQ;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versionModels;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + state + ")";
    }

}
