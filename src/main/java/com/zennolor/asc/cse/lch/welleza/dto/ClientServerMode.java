/*
 * Names the client/server role with a one-byte code and parcels it as that byte, decoding it again
 * through fromCode.
 */
package com.zennolor.asc.cse.lch.welleza.dto;

import android.os.Parcel;
import android.os.Parcelable;

public enum ClientServerMode implements Parcelable {
	NOT_SELECTED((byte) 0x00), CLIENT((byte) 0x01), SERVER((byte) 0x02),;

	private byte code;

	private ClientServerMode(byte code) {
		this.code = code;
	}

	/**
	 * Searches the three constants in turn; any byte without a match, such as 0x05, decodes as
	 * NOT_SELECTED rather than failing.
	 */
	public static ClientServerMode fromCode(byte code) {
		ClientServerMode[] modes = ClientServerMode.values();
		for (ClientServerMode mode : modes) {
			if (mode.getCode() == code)
				return mode;
		}

		return NOT_SELECTED;
	}

	public byte getCode() {
		return this.code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeByte(this.getCode());
	}

	public static final Parcelable.Creator<ClientServerMode> CREATOR = new Parcelable.Creator<ClientServerMode>() {
		public ClientServerMode createFromParcel(Parcel in) {
			return ClientServerMode.fromCode((byte)in.readByte());
		}

		public ClientServerMode[] newArray(int size) {
			return new ClientServerMode[size];
		}
	};
}
