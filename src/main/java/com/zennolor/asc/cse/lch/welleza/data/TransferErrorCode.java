/*
 * Lists the outcomes a transfer can end with and carries each across a Parcel as its ordinal int.
 */
package com.zennolor.asc.cse.lch.welleza.data;

import android.os.Parcel;
import android.os.Parcelable;

public enum TransferErrorCode implements Parcelable {
	NONE, UNKNOWN, TIMEOUT, PROTOCOL_ERROR, NO_NOTITLE_TOC_FOUND, NOTITLE_TOC_NOT_CREATABLE, NOT_READY_TO_RECEIVE,
	CANCELED_FROM_REMOTE, CANCELED_FROM_LOCAL,;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The ordinal ties the wire value to declaration order, so inserting or reordering
		// constants changes what earlier writers meant.
		dest.writeInt(this.ordinal());
	}

	public static final Parcelable.Creator<TransferErrorCode> CREATOR = new Parcelable.Creator<TransferErrorCode>() {
		public TransferErrorCode createFromParcel(Parcel in) {
			try {
				// Any index outside the constant range, negative included, throws and is mapped to
				// UNKNOWN instead of failing the unparcel.
				return TransferErrorCode.values()[in.readInt()];
			} catch (ArrayIndexOutOfBoundsException e) {
				return UNKNOWN;
			}
		}

		public TransferErrorCode[] newArray(int size) {
			return new TransferErrorCode[size];
		}
	};
}
