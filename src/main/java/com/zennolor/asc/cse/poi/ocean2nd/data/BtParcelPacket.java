/*
 * Lets a BtMessage cross Android Parcel boundaries. writeToParcel writes the message's category
 * code byte, its type code byte, the payload length and the payload from toBytes. readFromParcel
 * reads the same four values in the same order and hands them to PacketCodec.createPacket to
 * rebuild the message. Any change to one of the two sequences must be mirrored in the other.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import app.protocol.codec.PacketCodec;

public class BtParcelPacket implements Parcelable {

	public static final Parcelable.Creator<BtParcelPacket> CREATOR = new Parcelable.Creator<BtParcelPacket>() {

		/**
		 * Parcelからデータ生成
		 *
		 * @param in Parcel
		 * @return データ
		 */
		@Override
		public BtParcelPacket createFromParcel(final Parcel in) {
			return new BtParcelPacket(in);
		}

		/**
		 * Parcelデータ配列生成
		 *
		 * @param size 配列数
		 * @return データ配列
		 */
		@Override
		public BtParcelPacket[] newArray(final int size) {
			return new BtParcelPacket[size];
		}
	};

	/**
	 * パケット
	 */
	private BtMessage packet;

	/**
	 * コンストラクタ(Parcelable用)
	 *
	 * @param parcel Parcel
	 */
	private BtParcelPacket(final Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Parcelからデータを読み込む
	 *
	 * @param parcel Parcel
	 */
	public void readFromParcel(final Parcel parcel) {
		// These reads must match the write order in writeToParcel exactly; otherwise every later
		// value is read from the wrong bytes.
		final FrameType category = FrameType.fromCode(parcel.readByte());
		final PacketType type = PacketType.fromCode(parcel.readByte());

		// ペイロードデータを読み込み
		final int length = parcel.readInt();
		// The length written ahead of the bytes sizes the array that readByteArray fills.
		final byte[] payload = new byte[length];
		parcel.readByteArray(payload);

		// ペイロード解析
		packet = PacketCodec.createPacket(category, type, payload);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int i) {
		parcel.writeByte(packet.getCategory().getCode());
		parcel.writeByte(packet.getType().getCode());

		// The round trip depends on the message's own parse accepting what its toBytes produces.
		final byte[] payload = packet.toBytes();
		parcel.writeInt(payload.length);
		parcel.writeByteArray(payload);
	}

}
