/*
 * Wraps a DppCommand in a length-checked frame: two bytes of body length, one command-type byte,
 * two bytes of data length, then the command's own bytes. parse checks the header against the
 * payload, then asks CommandType for a fresh command and hands it the payload. toBytes rebuilds
 * the header from whatever the command serializes.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.lch.welleza.command.CommandType;
import com.zennolor.asc.cse.lch.welleza.command.DppCommand;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * カテゴリー：DATA
 * 種別：CUSTOM_COMMAND_REQ
 * データ：
 * ボディ長(1byte-2byte)
 * コマンドの種別(3byte)
 * コマンドデータ長(4byte-5byte)
 * コマンドデータ(6byte-)
 */
public class CustomCommandRequest implements BtMessage {

    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();

    private DppCommand command;

    static {
        versions.add(new DppCompatibilityVersionModel(2, 0, 0));
    }

    @Override
    public boolean parse(byte[] frameData) {
        if (frameData.length < 5) return false;

        // The payload after the five header bytes is copied out first, so a frame of exactly five
        // bytes gives an empty payload.
        byte[] cmdData = new byte[frameData.length - 5];
        System.arraycopy(frameData, 5, cmdData, 0, cmdData.length);

        // Body length is little-endian (low byte first), while the data length two lines down is
        // big-endian. toBytes writes them the same way.
        int bodyLength = frameData[0] & 0xFF | (frameData[1] & 0xFF) << 8;
        CommandType cmdType = CommandType.fromCode(frameData[2]);
        int dataLength = frameData[4] & 0xFF | (frameData[3] & 0xFF) << 8;

        if (cmdType == CommandType.UNKNOWN) return false;

        // Example: 4 bytes of command data need dataLength = 4 and bodyLength = 7 (type byte +
        // two length bytes + data). Any mismatch rejects the frame.
        if (bodyLength == (3 + dataLength) && dataLength == cmdData.length) {
            // The command field is set before its own parse runs, so it stays set even when that
            // parse returns false.
            this.command = cmdType.createCommand();
            return this.command.parse(cmdData);
        } else {
            return false;
        }
    }

    @Override
    public byte[] toBytes() {
        // Needs a command from setCommand or from a successful parse. Example: 4 bytes of command
        // data give bodyLength 7 and a header of 07 00, type code, 00 04.
        byte[] cmdData = this.command.toBytes();
        int bodyLength = 3 + cmdData.length;
        int dataLength = cmdData.length;
        byte[] buff = new byte[5 + cmdData.length];
        buff[0] = (byte) (bodyLength & 0xFF);
        buff[1] = (byte) (bodyLength >> 8 & 0xFF);
        buff[2] = this.command.getType().getCode();
        buff[3] = (byte) (dataLength >> 8 & 0xFF);
        buff[4] = (byte) (dataLength & 0xFF);
        System.arraycopy(cmdData, 0, buff, 5, cmdData.length);
        return buff;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.CUSTOM_COMMAND_REQ;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versions;
    }

    public DppCommand getCommand() {
        return command;
    }

    public void setCommand(DppCommand command) {
        this.command = command;
    }

    @Override
    public String toString() {
        return getType().name() + "{" + (command == null ? "null" : command) + "}(" + command + ")";
    }

}
