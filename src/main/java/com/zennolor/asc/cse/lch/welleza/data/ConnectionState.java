/*
 * Lists connection states and parcels each one as its ordinal, reading an unknown ordinal back as
 * INIT.
 */
package com.zennolor.asc.cse.lch.welleza.data;

import android.os.Parcel;
import android.os.Parcelable;

public enum ConnectionState implements Parcelable {
	INIT, STOP, DISABLED, LISTENING, CONNECTING, CONNECTED, DISCONNECTED, CLOSED,;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The writing and reading sides must share the same constant order, since only the ordinal
		// is written.
		dest.writeInt(this.ordinal());
	}

	public static final Parcelable.Creator<ConnectionState> CREATOR = new Parcelable.Creator<ConnectionState>() {
		public ConnectionState createFromParcel(Parcel in) {
			try {
				return ConnectionState.values()[in.readInt()];
			} catch (ArrayIndexOutOfBoundsException e) {
				// Any out-of-range int, negative ones included, lands here.
				return INIT;
			}
		}

		public ConnectionState[] newArray(int size) {
			return new ConnectionState[size];
		}
	};
}
