/*
 * Turns BtMessage objects into framed bytes and parses such frames back from a stream. A written
 * frame is 0x9F 0x02, then for DATA a header (category, two-byte big-endian payload length,
 * version byte, source byte, type code), the payload and an XOR checksum, and finally 0x9F 0x03.
 * Any 0x9F byte inside the frame is doubled. readPacket walks ParseState one byte at a time and
 * collects the payload in the shared buffer field, so one instance must not read two streams at
 * the same time. Static helpers also judge protocol compatibility and Fastboot availability from
 * raw bytes.
 */
package app.protocol.codec;

import app.common.support.ByteArrayUtil;
import app.common.support.Logger;
import app.protocol.codec.CompatibilityConstants.CompatibilityResult;
import app.dpp.io.CapturingInputStream;
import app.dpp.io.CapturingOutputStream;

import com.zennolor.asc.cse.lch.welleza.data.DppDebugKey;
import com.zennolor.asc.cse.lch.welleza.dto.NaviVersion;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.CustomCommandRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.CustomCommandResponse;
import com.zennolor.asc.cse.poi.ocean2nd.data.EmptyMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.ErrorMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import com.zennolor.asc.cse.poi.ocean2nd.data.UnknownData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * パケットのコーディングを扱うクラス
 * 
 */
public class PacketCodec {

	/**
	 * ログ文字列
	 */
	private static final String TAG = PacketCodec.class.getSimpleName();

	/**
	 * プロトコルバージョン
	 */
	private byte protocolVersion = 1;

	/**
	 * ソースアドレス
	 */
	private byte sourceAddress = 0x10;

	/**
	 * 内部バッファ
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024 * 64);

	/**
	 * パース処理の各段階を表す
	 */
	private enum ParseState {
		/** なし */
		NONE,
		/** STX */
		STX,
		/** TYPE */
		TYPE,
		/** LENGTH_1 */
		LENGTH_1,
		/** LENGTH_2 */
		LENGTH_2,
		/** FROM_ADDR */
		FROM_ADDR,
		/** TO_ADDR */
		TO_ADDR,
		/** OPC */
		OPC,
		/** DATA */
		DATA,
		/** CS */
		CS,
		/** ETX */
		ETX,
		/** ERROR */
		ERROR,
	}

	/**
	 * チェックサムを計算します。すべてのバイトを単純にXORで結合していきます。
	 *
	 * @param data チェックサムの計算対象
	 * @return 得られたチェックサム
	 */
	private byte xorChecksum(List<Byte> data) {
		// The list must not be empty, since get(0) would throw. buildFrame always supplies at
		// least six bytes. Example: 0x01, 0x00, 0x02 gives 0x01^0x00^0x02 = 0x03.
		byte result = data.get(0);
		for (int i = 1; i < data.size(); i++) {
			result ^= data.get(i);
		}
		return result;
	}

	/**
	 * ACK and ERROR map to shared instances. DATA lets the opcode build its own message and parse
	 * the payload, and a payload it rejects becomes UnknownData marked PARSE_FAILED. A null frame
	 * type, a DATA frame with a null opcode, or an opcode that creates no packet all return null.
	 */
	public static BtMessage createPacket(FrameType frameType, PacketType opc, byte[] data) {
		if (frameType == null) {
			return null;
		}
		BtMessage packet = null;

		switch (frameType) {
		case ACK:
			packet = EmptyMessage.getInstance();
			break;

		case ERROR:
			packet = ErrorMessage.getInstance();
			break;

		case DATA:
			if (opc == null) {
				return null;
			}
			packet = opc.createPacket();
			Logger.log("createBtPacket", dumpBytes(opc, data));
			if (packet != null && !packet.parse(data)) {
				// パースに失敗した場合は不明データとして返す
				UnknownData unknown = new UnknownData();
				packet = unknown;
				unknown.setStatus(UnknownData.ParseStatus.PARSE_FAILED);
				unknown.setData(data);
			}
			break;
		}
		return packet;
	}

	/**
	 * パケットからチェックサム計算対象となるフレーム(ヘッダとペイロード)を生成する。
	 *
	 * @param packet 生成の元となるパケット
	 * @param protocolVersion プロトコルバージョン
	 * @param sourceAddress 送信アドレス
	 * @return 生成したバイト列
	 */
	private List<Byte> buildFrame(BtMessage packet, byte protocolVersion,
			byte sourceAddress) {
		List<Byte> frame = new ArrayList<Byte>();
		// category以降のヘッダを追加
		frame.add(packet.getCategory().getCode());

		// The payload is serialized first so that the length field counts its bytes. For example,
		// 300 bytes are written as 0x01, 0x2C.
		byte[] payload = packet.toBytes();

		byte[] len = new byte[2];
		ByteArrayUtil.writeUnsignedShortBE(payload.length, len, 0);
		for (int i = 0; i < len.length; ++i) {
			frame.add(len[i]);
		}

		// This byte order must match the states in readPacket: LENGTH_1, LENGTH_2, FROM_ADDR,
		// TO_ADDR, OPC. The reader only folds the version and source bytes into the checksum.
		frame.add(protocolVersion);
		frame.add(sourceAddress);
		frame.add(packet.getType().getCode());

		for (byte b : payload) {
			frame.add(b);
		}

		return frame;
	}

	/**
	 * Prints each byte as unpadded lowercase hex followed by a comma, so 0x0A appears as "a,".
	 */
	private static String dumpFrame(PacketType opc, List<Byte> buffer) {

		String dump = "";
		if (opc != null) {
			dump += "opcByte = " + Integer.toHexString(opc.getCode() & 0xff);
			dump += " opcName = " + opc + "\n";
		} else {
			dump += "opc = null\n";
		}
		if (buffer != null) {
			for (int i = 0; i < buffer.size(); i++) {
				dump += Integer.toHexString(buffer.get(i) & 0xff) + ",";
			}
		}
		return dump;
	}

	private static String dumpBytes(PacketType opc, byte[] buffer) {

		String dump = "";
		if (opc != null) {
			dump += "opcByte = " + Integer.toHexString(opc.getCode() & 0xff);
			dump += " opcName = " + opc + "\n";
		} else {
			dump += "opc = null\n";
		}
		if (buffer != null) {
			for (int i = 0; i < buffer.length; i++) {
				dump += Integer.toHexString(buffer[i] & 0xff) + ",";
			}
		}
		return dump;
	}

	/**
	 * Doubles each 0x9F, so [0x01, 0x9F] becomes [0x01, 0x9F, 0x9F]. writePacket uses the result
	 * only for its log line.
	 */
	private List<Byte> escapeFrame(List<Byte> unescaped) {
		List<Byte> escaped = new ArrayList<Byte>();
		for (int i = 0; i < unescaped.size(); ++i) {
			byte data = unescaped.get(i);
			escaped.add(data);
			if (data == (byte) 0x9F) {
				escaped.add((byte) 0x9F);
			}
		}
		return escaped;
	}

	/**
	 * The data must pass validateBaseProtocol (eight bytes, first five zero), otherwise the result
	 * is UNKNOWN. A differing byte 5 means another device. A required byte 6 higher than the
	 * navi's own means an old version: required 3 against navi 2 gives NOT_SUPPORTED_VERSION, and
	 * 3 against 3 gives OK. Byte 7 is not compared.
	 */
	public static CompatibilityConstants.CompatibilityResult judgeProtocolCompatibility(byte[] data, NaviVersion naviVersion) {
		Logger.verbose(TAG, "judgeBaseProtcolCompatibilityByProtcolBytes "
				+ ": data = " + Arrays.toString(data)
				+ ", naviVersion = " + naviVersion
				);
		if (!validateBaseProtocol(data)) {
			CompatibilityResult result = CompatibilityResult.UNKNOWN;
			Logger.error(TAG, "Invalid base protcol, returns " + result);
			return result;
		}

		int[] versionBytes = naviVersion.getVersionBytes();
		CompatibilityResult result = CompatibilityResult.OK;
		// The & 0xff makes bytes above 0x7F compare as 128 to 255 against the int version values.
		if (versionBytes[5] != (data[5] & 0xff)) {
			result = CompatibilityResult.NOT_SUPPORTED_DEVICE;
		} else if (versionBytes[6] < (data[6] & 0xff)) {
			result = CompatibilityResult.NOT_SUPPORTED_VERSION;
		}

		Logger.log(TAG, "BPV judged result = " + result);
		return result;
	}

	/**
	 * モデル名が未対応prefixのいずれかで始まる場合、Fastbootは利用不可と判定する。
	 *
	 * dataがnullの場合はFastboot利用可能とみなしtrueを返す。
	 *
	 * @param data モデル名のバイト列(SJIS)
	 * @param fastBootUnavailableprefixes Fastboot利用不可となるモデル名のprefix
	 * @return fastboot利用可否
	 *
	 */
	public static boolean isFastbootAvailable(byte[] data, List<String> fastBootUnavailableprefixes) {
		Logger.verbose(TAG, "judgeFastbootAvailabilityByModelNameBytes "
				+ ": data = " + Arrays.toString(data));
		if (data == null) {
			Logger.log(TAG, "data is empty, supporse the navi is available Fastboot");
			return true;
		}
		String modelName;
		try {
			// If the platform lacks the SJIS charset, the method reports Fastboot as unavailable.
			modelName = new String(data, "SJIS");
		} catch (UnsupportedEncodingException e) {
			Logger.debug(TAG, "Wrong encoding : Failed to parse by SJIS");
			e.printStackTrace();
			return false;
		}

		boolean isFastbootAvailable = true;
		// The first matching prefix decides. An empty prefix list leaves the result true.
		for (String prefix : fastBootUnavailableprefixes) {
			if (modelName.startsWith(prefix)) {
				Logger.log(TAG, "prefix = " + prefix + ", NOT available Fastboot");
				isFastbootAvailable = false;
				break;
			}
		}
		Logger.log(TAG, "Modelname = " + modelName
				 + ", isFastbootAvailable : " + isFastbootAvailable);

		return isFastbootAvailable;
	}

	private static boolean validateBaseProtocol(byte[] data) {
		Logger.verbose(TAG, "validateBaseProtcolRawBytes");
		boolean isValid = data.length == 8;
		// The length check and the zero check are independent. The i < data.length bound keeps
		// short arrays from throwing.
		for (int i = 0; i < 5 && i < data.length; i++) {
			if (data[i] != 0) {
				isValid = false;
			}
		}
		Logger.log(TAG, "isValid = " + isValid);
		return isValid;
	}

	private static void writeEscaped(OutputStream os, byte b) throws IOException {
		if (b == (byte) 0x9F) {
			os.write((byte) 0x9F);
			os.write((byte) 0x9F);
		} else {
			os.write(b);
		}
	}

	/**
	 * パケットの受信を行い、BtMessage のインスタンスを返す。
	 *
	 * @param is パケットの読み込みに使用する入力ストリーム
	 * @return BtMessage のインスタンス
	 * @throws IOException ストリームからの読み込みに失敗した場合
	 */
	public BtMessage readPacket(InputStream is) throws IOException {
		// The buffer is reset so that payload bytes from the previous call do not leak into this
		// frame.
		buffer.reset();
		ParseState parseState = ParseState.STX;
		FrameType type = null;
		byte xor = 0;
		byte[] lengthBuffer = new byte[2];
		int length = 0;
		boolean escaped = false;
		boolean checksumMatch = false;
		PacketType opc = null;
		int data;
		// STX(0x9F 0x02)を検出するまで読み飛ばす
		for (;;) {
			data = is.read();
			if (data == -1) {
				break;
			}
			byte b = (byte) (0xff & data);
			if (!escaped) {
				if (b == (byte) 0x9F) {
					escaped = true;
				}
				continue;
			}
			escaped = false;
			if (b == (byte) 0x02) {
				parseState = ParseState.TYPE;
				break;
			}
		}
		// End of stream, whether before a start marker or in the middle of a frame, surfaces as an
		// IOException.
		if (data == -1) {
			throw new IOException("Stream closed.");
		}
		if (parseState != ParseState.TYPE) {
			return null;
		}

		parse:
		for (;;) {
			data = is.read();
			if (data == -1) {
				break;
			}
			byte b = (byte) (0xff & data);
			// エスケープ処理チェック
			if (!escaped) {
				// A 0x9F is dropped and the next byte is taken literally, so 0x9F 0x9F yields one
				// 0x9F byte.
				if (b == (byte) 0x9F) {
					// エスケープ開始のマーカーなので読み飛ばす
					escaped = true;
					continue;
				}
			} else {
				escaped = false;
			}

			switch (parseState) {
			case TYPE:
				type = FrameType.fromCode(b);
				if (type == FrameType.DATA) {
					parseState = ParseState.LENGTH_1;
					// The checksum starts from the type byte, as xorChecksum starts from the
					// category code. For ACK and ERROR the expected checksum is therefore the type
					// code itself.
					xor = b;
				} else if (type == FrameType.ACK || type == FrameType.ERROR) {
					parseState = ParseState.CS;
					xor = b;
					length = 0;
				} else {
					parseState = ParseState.ERROR;
					break parse;
				}
				continue;

			case LENGTH_1:
				// 長さ部分、上位バイトを保持
				xor ^= b;
				lengthBuffer[0] = b;
				parseState = ParseState.LENGTH_2;
				break;

			case LENGTH_2:
				// 長さ部分、下位バイトを保持
				lengthBuffer[1] = b;
				xor ^= b;
				// For example, 0x00, 0x05 gives length 5.
				length = ByteArrayUtil.readUnsignedShortBE(lengthBuffer, 0);
				parseState = ParseState.FROM_ADDR;
				break;

			case FROM_ADDR:
				xor ^= b;
				parseState = ParseState.TO_ADDR;
				break;

			case TO_ADDR:
				xor ^= b;
				parseState = ParseState.OPC;
				break;

			case OPC:
				xor ^= b;
				opc = PacketType.fromCode(b);
				// A zero length skips DATA and goes straight to the checksum byte.
				if (length > 0) {
					parseState = ParseState.DATA;
				} else {
					parseState = ParseState.CS;
				}
				break;

			case DATA:
				xor ^= b;
				buffer.write(b);
				if (buffer.size() >= length) {
					parseState = ParseState.CS;
				}
				break;

			case CS:
				// A mismatch does not stop parsing, so the trailing byte is still consumed before
				// the result is reported.
				checksumMatch = (xor == b);
				parseState = ParseState.ETX;
				continue;

			// Any byte in this state ends the frame. After unescaping, the 0x9F 0x03 end marker
			// arrives here as 0x03.
			case ETX:
				// ETXを受信したので解析を終了
				break parse;

			default:
				break;
			}
		}
		if (data == -1) {
			throw new IOException("Stream closed.");
		}
		UnknownData unknown = null;
		byte[] byteArray = buffer.toByteArray();
		// ERROR is set only in the TYPE state, before any payload is read, so this UnknownData
		// carries an empty array.
		if (parseState == ParseState.ERROR) {
			// 未知のフレーム種別の場合は不明データとして返す
			unknown = new UnknownData();
			unknown.setStatus(UnknownData.ParseStatus.UNKNOWN_DATATYPE);
			unknown.setData(byteArray);
		} else {
			if (checksumMatch) {
				return createPacket(type, opc, byteArray);
			} else {
				// チェックサムエラー
				unknown = new UnknownData();
				unknown.setStatus(UnknownData.ParseStatus.BAD_CHECKSUM);
				unknown.setData(byteArray);
			}
		}
		return unknown;
	}

	/**
	 * Receive and parse a command packet from an input stream.
	 *
	 * @param is the input stream to read from
	 * @param dumpReceivePacket true to log the received packet
	 * @return the packet model
	 */
	public BtMessage readPacketLogged(InputStream is, boolean dumpReceivePacket) throws IOException {
		// The raw bytes are captured only when dumpReceivePacket is true, and they are logged only
		// if LOG_DUMP_RECEIVE_PACKET is also enabled. Packets other than custom-command request or
		// response log just the "Received" line and return early. A null packet is logged as
		// UNKNOWN.
		if (dumpReceivePacket) {
			CapturingInputStream cis = new CapturingInputStream(is);
			BtMessage packet = readPacket(cis);

			if (DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_RECEIVE_PACKET)) {
				String logMsg = "";
				if (packet != null) {
					DppDebugLog.log("Received:" + packet.getCategory() + ":" + packet.getType() + ":"
							+ cis.getCapturedString());
					if (packet.getType() == PacketType.CUSTOM_COMMAND_REQ) {
						logMsg = "CustomCommandReq:"
								+ ((CustomCommandRequest) packet).getCommand();
					} else if (packet.getType() == PacketType.CUSTOM_COMMAND_RES) {
						logMsg = "CustomCommandRes:"
								+ ((CustomCommandResponse) packet).getCommand();
					} else {
						return packet;
					}
				} else {
					logMsg = "Received:UNKNOWN:-:"
							+ cis.getCapturedString();
				}
				DppDebugLog.log(logMsg);
			}
			return packet;
		} else {
			return readPacket(is);
		}
	}

	/**
	 * パケットの送信を行う。
	 *
	 * @param os パケットの送信に使う出力ストリーム
	 * @param packet 送信するパケット
	 * @param protocolVersion プロトコルバージョン
	 * @param sourceAddress ソースアドレス
	 * @throws IOException ストリームへの書き込みが失敗した場合
	 */
	public void writePacket(OutputStream os, BtMessage packet, byte protocolVersion,
			byte sourceAddress) throws IOException {
		// The start and end markers are written raw, so the reader can tell them apart from
		// doubled data bytes.
		os.write((byte) 0x9F);
		os.write((byte) 0x02);
		switch (packet.getCategory()) {
		case ACK:
		case ERROR:
			// 種別コードと、そのチェックサム(種別コードと同値)を送る
			writeEscaped(os, packet.getCategory().getCode());
			writeEscaped(os, packet.getCategory().getCode());
			break;

		case DATA:
			List<Byte> rawFrame = buildFrame(packet, protocolVersion, sourceAddress);
			// The checksum is taken over the unescaped bytes, because readPacket XORs each byte
			// after removing the escapes.
			byte cs = xorChecksum(rawFrame);
			List<Byte> escapedFrame = escapeFrame(rawFrame);
			Logger.log("writePacket", dumpFrame(packet.getType(), escapedFrame));
			for (byte b : rawFrame) {
				writeEscaped(os, b);
			}
			writeEscaped(os, cs);
			break;

		default:
			break;
		}

		os.write((byte) 0x9F);
		os.write((byte) 0x03);

		os.flush();
	}

	/**
	 * パケットの送信を行う。
	 *
	 * @param os パケットの送信に使う出力ストリーム
	 * @param packet 送信するパケット
	 * @param protocolVersion プロトコルバージョン
	 * @param sourceAddress ソースアドレス
	 * @param dumpSendPacket パケットをログに出力するか
	 * @throws IOException ストリームへの書き込みが失敗した場合
	 */
	public void sendPacket(OutputStream os, BtMessage packet, byte protocolVersion,
			byte sourceAddress, boolean dumpSendPacket) throws IOException {
		// Capturing the bytes costs a wrapper stream, and the captured bytes are logged only when
		// LOG_DUMP_SEND_PACKET is also enabled.
		if (dumpSendPacket) {
			CapturingOutputStream cos = new CapturingOutputStream(os);
			writePacket(cos, packet, protocolVersion, sourceAddress);

			if (DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_SEND_PACKET)) {
				DppDebugLog.log("Send:" + packet.getCategory() + ":"
						+ packet.getType() + ":" + cos.getCapturedString());
			}
		} else {
			writePacket(os, packet, protocolVersion, sourceAddress);
		}
	}

	public void sendPacketWithDefaults(OutputStream os, BtMessage packet, boolean dumpSendPacket)
			throws IOException {
		// Uses the instance fields, which start as version 1 and source address 0x10.
		sendPacket(os, packet, protocolVersion, sourceAddress, dumpSendPacket);
	}

}
