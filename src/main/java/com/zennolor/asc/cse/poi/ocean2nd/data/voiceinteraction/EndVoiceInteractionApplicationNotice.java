/*
 * Decodes and encodes a fixed 5-byte data frame that says why a voice interaction ended and which
 * mode it was in. parse checks the length, then maps byte 0 to a termination factor and byte 1 to
 * a mode by matching enum codes, and falls back to defaults for bytes that match nothing. toBytes
 * writes the two codes back and leaves bytes 2 to 4 zero. Both version entries sit in one static
 * list that every instance shares.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.VoiceInteractionModeType;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.VoiceInteractionTerminationFactor;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.util.ArrayList;
import java.util.List;

public class EndVoiceInteractionApplicationNotice implements BtMessage {
    /**
     * getVersions returns this list object itself, so every instance hands out the same list.
     */
    private static List<DppCompatibilityVersionModel> versionModels = new ArrayList<>();

    static {
        versionModels.add( new DppCompatibilityVersionModel( 0x03,0,0 ) );
        versionModels.add( new DppCompatibilityVersionModel( 0x05,0,0 ) );
    }

    private VoiceInteractionTerminationFactor terminationFactor;
    private VoiceInteractionModeType modeType;

    @Override
    public boolean parse(byte[] data) {
        int dataSize = data.length;

        // Any other length returns false and leaves both fields as they were.
        if ( dataSize != 5 ) {
            return false;
        }

        // Bytes that match no factor fall back to NG_NETWORK_ERROR, so a round trip rewrites them
        // as that factor's code.
        terminationFactor = VoiceInteractionTerminationFactor.NG_NETWORK_ERROR;
        for ( VoiceInteractionTerminationFactor eachFactor : VoiceInteractionTerminationFactor.values() ) {
            if ( data[0] == eachFactor.getCode() ) {
                terminationFactor = eachFactor;
                break;
            }
        }

        modeType = VoiceInteractionModeType.NAVI_MODE;
        for ( VoiceInteractionModeType eachModeType : VoiceInteractionModeType.values() ) {
            // UNKNOWN's code is excluded from matching, so that byte, like any unmatched one, ends
            // as NAVI_MODE.
            if ( data[1] == eachModeType.getCode() && data[1] != VoiceInteractionModeType.UNKNOWN.getCode() ) {
                modeType = eachModeType;
                break;
            }
        }

        return true;
    }

    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[5];

        for ( int i = 0; i < 5; i ++ ) {
            bytes[ i ] = 0;
        }

        // Reads both fields, so calling toBytes before a successful parse throws
        // NullPointerException.
        bytes[0] = terminationFactor.getCode();
        bytes[1] = modeType.getCode();

        return bytes;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_END_VOICE_INTERACTION_APPLICATION_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versionModels;
    }

    @Override
    public String toString() {
        return getType().name() + "(" +  terminationFactor + "," + modeType + ")";
    }

}
