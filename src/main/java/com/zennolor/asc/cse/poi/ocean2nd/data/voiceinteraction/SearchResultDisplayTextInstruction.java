/*
 * Models the POI display-text instruction, a DATA frame. Its fields are a display-kind byte, a
 * sequence number, a segment count and up to 36 bytes of Shift_JIS text at offset 5. parse fills
 * these fields from an incoming body and decodes the text up to the first zero byte. toBytes
 * builds a fixed 173-byte body from the same fields, so displayKind and text must already be set.
 * toString lists the fields and uses null for any that is unset or negative.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data.voiceinteraction;

import app.common.support.ByteArrayUtil;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.VoiceInteractionOption;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/** POI表示テキスト指示 */
public class SearchResultDisplayTextInstruction implements BtMessage {
    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<DppCompatibilityVersionModel>();
    static {
        compatibilityVersions.add(new DppCompatibilityVersionModel(3, 0, 0));
        compatibilityVersions.add(new DppCompatibilityVersionModel(5, 0, 0));
    }

    /** Hまたは画面 */
    public static enum DisplayKind {
        TEXT_FOR_H_U((byte)0),   // Hまたは画面
        DISPLAY_HUD_TEXT((byte)1),   // 表示のみ
        UNKNOWN((byte)0xFF); // 未定義（バイト配列からパースした場合、定義にない値が設定された場合）

        private byte value;
        DisplayKind(byte value) { this.value = value; }
        public byte getValue() { return this.value; }
    }
    /** Hまたは画面 */
    private DisplayKind displayKind;
    /** シーケンス No. */
    private int sequenceNumber;
    /** 総セグメント数 */
    private int segmentCount;
    /** 文字列 */
    private String text;
    /** 選択肢１ */
    private VoiceInteractionOption firstOption;
    /** 選択肢２ */
    private VoiceInteractionOption secondOption;
    /** 選択肢３ */
    private VoiceInteractionOption thirdOption;

    @Override
    public boolean parse(byte[] body) {
        // UNKNOWN is the fallback, and because its own value is 0xFF that byte also matches it.
        // For example, 0x01 gives DISPLAY_HUD_TEXT, while 0x02 gives UNKNOWN.
        this.displayKind = DisplayKind.UNKNOWN;
        for(DisplayKind value : DisplayKind.values()) {
            if(body[0] == value.getValue()) {
                this.displayKind = value;
                break;
            }
        }
        // Bytes 0 to 2 are read without a length check, so the body must hold at least three
        // bytes. Java bytes are signed, so a count byte of 0xFF becomes -1, which toString shows
        // as null.
        this.sequenceNumber = body[1];
        this.segmentCount = body[2];
        int length;
        // Scans at most 36 bytes from offset 5 and stops at the first zero byte or at the end of
        // the body. For example, a 10-byte body with no zero gives length 5 (bytes 5 to 9), and a
        // zero at offset 8 gives length 3.
        for(length=0; length<36; length++) {
            if(body.length<=(5+length)) {
                break;
            }
            if(body[5+length]==0) {
                break;
            }
        }
        try {
            // Bytes 3 and 4 are not read. If SJIS is reported unsupported, the stack trace is
            // printed, text keeps its previous value, and parse still returns true.
            this.text = new String(body, 5, length, "SJIS");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public byte[] toBytes() {
        // Fixed 173-byte body. This method writes only bytes 0 to 2 and the 36-byte text field at
        // offset 5, so everything else goes out as zero.
        byte[] body = new byte[173];
        for(int cnt=0; cnt<173; cnt++) {
            body[cnt] = 0x00;
        }

        body[0] = this.displayKind.getValue();
        // The casts keep only the low 8 bits: a sequence number of 300 (0x12C) is sent as 0x2C,
        // and -1 is sent as 0xFF.
        body[1] = (byte)this.sequenceNumber;
        body[2] = (byte)this.segmentCount;

        // The encoded text is placed in the 36-byte window starting at offset 5, the same window
        // parse decodes on the receiving side.
        byte[] textBytes = ByteArrayUtil.encodeSjisTruncated(this.text, 36);
        ByteArrayUtil.copyPadded(textBytes, 0, body, 5, 36);

        if(this.firstOption != null) {
            this.firstOption.getData();
        }
        if(this.secondOption != null) {
            this.secondOption.getData();
        }
        if(this.thirdOption != null) {
            this.thirdOption.getData();
        }
        return body;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.VOICE_INTERACTION_SEARCH_RESULT_DISPLAY_TEXT_INSTRUCTION;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return compatibilityVersions;
    }

    @Override
    public String toString() {
        // Each part falls back to null: displayKind when it was never set, the counts when
        // negative, and text when absent.
        String displayKindStr = null;
        for(DisplayKind value : DisplayKind.values()) {
            if(this.displayKind == value) {
                displayKindStr =  this.displayKind.toString();
            }
        }
        String sequenceNumberStr = null;
        if(this.sequenceNumber >= 0) {
            sequenceNumberStr =  String.valueOf(this.sequenceNumber);
        }
        String segmentCountStr = null;
        if(this.segmentCount >= 0) {
            segmentCountStr =  String.valueOf(this.segmentCount);
        }
        String textStr = null;
        if(this.text != null) {
            textStr =  new String(this.text);
        }
        return getType().name() + "(" + displayKindStr + "," + sequenceNumberStr + "," + segmentCountStr + "," + textStr + ")";
    }
}
