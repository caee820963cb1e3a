/*
 * Carries no fields, so any code reading a packet through getData must handle the exception it
 * throws.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

/**
 * 音声データパケットクラス.
 * 
 */
public class VoiceDataPacket {

    /**
     * 常に NullPointerException を送出します.
     * 
     * @return なし
     */
    public byte[] getData() {
        throw new NullPointerException();
    }
}
