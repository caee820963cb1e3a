/*
 * Lists key kinds and parcels each one as its ordinal, reading an out-of-range int back as
 * UNKNOWN.
 */
package com.zennolor.asc.cse.lch.welleza.data;

import android.os.Parcel;
import android.os.Parcelable;

public enum KeyType implements Parcelable {
	MENU, BACK, UNKNOWN,;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Both sides must keep MENU, BACK and UNKNOWN in the same order, since only the position
		// is sent.
		dest.writeInt(this.ordinal());
	}

	public static final Parcelable.Creator<KeyType> CREATOR = new Parcelable.Creator<KeyType>() {
		public KeyType createFromParcel(Parcel in) {
			try {
				return KeyType.values()[in.readInt()];
			} catch (ArrayIndexOutOfBoundsException e) {
				return UNKNOWN;
			}
		}

		public KeyType[] newArray(int size) {
			return new KeyType[size];
		}
	};
}
