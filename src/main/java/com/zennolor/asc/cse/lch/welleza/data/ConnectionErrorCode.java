/*
 * Lists connection outcomes and parcels each one as its ordinal int. When a read ordinal has no
 * matching constant, it falls back to NONE.
 */
package com.zennolor.asc.cse.lch.welleza.data;

import android.os.Parcel;
import android.os.Parcelable;

public enum ConnectionErrorCode implements Parcelable {
	NONE, CONNECTING_FAILED_DEVICE_UNAVAILABLE, CONNECTING_FAILED_FAILED_TO_OPEN_SOCKET,
	CONNECTING_FAILED_COMPATIBILITY_VERSION_ERROR, CONNECTION_FINISHED_REQUESTED_STOP_BY_NAVICON,;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Ordinals are what gets written, so reordering or inserting constants changes what the
		// reading side decodes.
		dest.writeInt(this.ordinal());
	}

	public static final Parcelable.Creator<ConnectionErrorCode> CREATOR = new Parcelable.Creator<ConnectionErrorCode>() {
		public ConnectionErrorCode createFromParcel(Parcel in) {
			try {
				return ConnectionErrorCode.values()[in.readInt()];
			} catch (ArrayIndexOutOfBoundsException e) {
				return NONE;
			}
		}

		public ConnectionErrorCode[] newArray(int size) {
			return new ConnectionErrorCode[size];
		}
	};
}
