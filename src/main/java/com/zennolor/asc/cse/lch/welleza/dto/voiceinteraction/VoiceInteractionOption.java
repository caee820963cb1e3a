/*
 * Has no fields; callers of getData get an exception, never a byte array to read.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * 音声対話オプションクラス.
 */
public class VoiceInteractionOption {

    /**
     * 常に NullPointerException を送出します.
     * 
     * @return なし
     */
    public byte[] getData() {
    	throw new NullPointerException();
    }
}
