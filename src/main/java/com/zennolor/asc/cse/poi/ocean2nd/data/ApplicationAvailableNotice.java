/*
 * Encodes and decodes a five-byte availability message in which byte 1 holds six application flags
 * as the bits 0x01 through 0x20. Bytes 0 and 2 to 4 are written as zero and ignored when read.
 * parse reads the flag byte through the setters, and toBytes reads it back through the getters, so
 * both directions share the same six boolean fields. Each encode also logs every flag.
 * getCategory, getType and getVersions report a DATA frame of type APPLICATION_AVAILABLE_NOTICE
 * and one static version list that all instances share.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import app.common.support.Logger;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * アプリケーション利用可能通知
 *
 */
public class ApplicationAvailableNotice implements BtMessage {

    /**
     * One list per class, filled once by the static block and handed out by getVersions as the
     * same object, so a change made through any caller is seen by every instance.
     */
    private static List<DppCompatibilityVersionModel> VERSIONS = new ArrayList<>();

    private boolean cocoicoAvailable;
    private boolean drivePassAvailable;
    private boolean voiceInteractionAvailable;
    private boolean remoteControlAvailable;
    private boolean partnerVoiceInteractionAvailable;
    private boolean midPfRemoteControlAvailable;

    static {
        VERSIONS.add(new DppCompatibilityVersionModel( 1, 3, 0));
    }

    /**
     * All flags start false, so toBytes on a new instance gives five zero bytes.
     */
    public ApplicationAvailableNotice(){
        this.cocoicoAvailable = false;
        this.drivePassAvailable = false;
        this.voiceInteractionAvailable = false;
        this.remoteControlAvailable = false;
        this.partnerVoiceInteractionAvailable = false;
        this.midPfRemoteControlAvailable = false;
    }

    /**
     * 各フラグをログに出力
     */
    private void logState() {
        Logger.log("BtPacketApplicationAvailableNotice", "isAvailableCocoico = " + isCocoicoAvailable());
        Logger.log("BtPacketApplicationAvailableNotice", "isAvailableDrivePass = " + isDrivePassAvailable());
        Logger.log("BtPacketApplicationAvailableNotice", "isAvailableVoiceInteraction = " + isVoiceInteractionAvailable());
        Logger.log("BtPacketApplicationAvailableNotice", "isAvailableRemoteControl = " + isRemoteControlAvailable());
        Logger.log("BtPacketApplicationAvailableNotice", "isAvailableVoiceInteractionForNorthwind = " + isPartnerVoiceInteractionAvailable());
        Logger.log("BtPacketApplicationAvailableNotice", "isAvailableMidPfRemoteControl = " + isMidPfRemoteControlAvailable());
    }

    /**
     * パケットデータを解析し内部DTOにセットする
     *
     * @param payload データ
     * @return 処理結果(trueは正常、falseは異常)
     */
    @Override
    public boolean parse(final byte[] payload) {

        // Index 0 is the reserved status byte; the pre-increment below moves to index 1 before the
        // first read.
        int index = 0;

        // データ長チェック
        if (payload.length != 5) {
            // Any other length is rejected before any setter runs, so the flags keep their earlier
            // values; a null payload throws NullPointerException at the length check.
            return false;
        }

        // 接続可能アプリ
        setCocoicoAvailable((payload[++index] & 0x01) == 0x01);
        // No increment from here on: every mask tests the same byte at index 1.
        setDrivePassAvailable((payload[index] & 0x02) == 0x02);
        setVoiceInteractionAvailable((payload[index] & 0x04) == 0x04);
        setRemoteControlAvailable((payload[index] & 0x08) == 0x08);
        setPartnerVoiceInteractionAvailable((payload[index] & 0x10) == 0x10);
        setMidPfRemoteControlAvailable((payload[index] & 0x20) == 0x20);
        return true;
    }

    /**
     * DTOの内容をbyteデータに変換する
     */
    @Override
    public byte[] toBytes() {

        int index = 0;
        // The layout is reserved byte 0, flag byte 1 and reserved bytes 2 to 4, matching the
        // length that parse requires.
        final byte[] dataByte = new byte[5];

        // 大域ステータス(予約)
        dataByte[index] = 0;

        // 接続可能アプリ
        dataByte[++index] = 0x00;
        // Each true flag ORs in its own bit; for example, drive pass and remote control alone give
        // 0x02 | 0x08 = 0x0A.
        if (isCocoicoAvailable()) {
            dataByte[index] |= 0x01;
        }
        if (isDrivePassAvailable()) {
            dataByte[index] |= 0x02;
        }
        if (isVoiceInteractionAvailable()) {
            dataByte[index] |= 0x04;
        }
        if (isRemoteControlAvailable()) {
            dataByte[index] |= 0x08;
        }
        if (isPartnerVoiceInteractionAvailable()) {
            dataByte[index] |= 0x10;
        }
        if (isMidPfRemoteControlAvailable()) {
            dataByte[index] |= 0x20;
        }

        // アプリケーション情報(予約)
        dataByte[++index] = 0x00;
        dataByte[++index] = 0x00;
        // This third reserved write lands on index 4 and fills the array exactly.
        dataByte[++index] = 0x00;

        // Logging runs on every encode and never on parse.
        logState();

        return dataByte;
    }
    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.APPLICATION_AVAILABLE_NOTICE;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return VERSIONS;
    }

    public boolean isCocoicoAvailable() {
        return cocoicoAvailable;
    }

    public boolean isDrivePassAvailable() {
        return drivePassAvailable;
    }

    public boolean isMidPfRemoteControlAvailable() {
        return midPfRemoteControlAvailable;
    }

    public boolean isRemoteControlAvailable() {
        return remoteControlAvailable;
    }

    public boolean isVoiceInteractionAvailable() {
        return voiceInteractionAvailable;
    }

    public boolean isPartnerVoiceInteractionAvailable() {
        return partnerVoiceInteractionAvailable;
    }

    public void setCocoicoAvailable(boolean cocoicoAvailable) {
        this.cocoicoAvailable = cocoicoAvailable;
    }

    public void setDrivePassAvailable(boolean drivePassAvailable) {
        this.drivePassAvailable = drivePassAvailable;
    }

    public void setMidPfRemoteControlAvailable(boolean midPfRemoteControlAvailable) {
        this.midPfRemoteControlAvailable = midPfRemoteControlAvailable;
    }

    public void setRemoteControlAvailable(boolean remoteControlAvailable) {
        this.remoteControlAvailable = remoteControlAvailable;
    }

    public void setVoiceInteractionAvailable(boolean voiceInteractionAvailable) {
        this.voiceInteractionAvailable = voiceInteractionAvailable;
    }

    public void setPartnerVoiceInteractionAvailable(boolean partnerVoiceInteractionAvailable) {
        this.partnerVoiceInteractionAvailable = partnerVoiceInteractionAvailable;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Only the type name with empty parentheses is printed; the flags show up only in logState
        // during toBytes.
        sb.append(this.getType().name()).append("(").append(")");
        return sb.toString();
    }
}
