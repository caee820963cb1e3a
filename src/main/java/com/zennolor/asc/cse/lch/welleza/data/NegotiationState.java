/*
 * Two-state negotiation flag that crosses a Parcel as its ordinal; any int read back outside the
 * declared constants, negative values included, becomes NOT_NEGOTIATED instead of an exception.
 */
package com.zennolor.asc.cse.lch.welleza.data;

import android.os.Parcel;
import android.os.Parcelable;

public enum NegotiationState implements Parcelable {
	NOT_NEGOTIATED, NEGOTIATED,;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Ordinal encoding ties the parcel form to declaration order, so reordering or inserting
		// constants changes what an already written value decodes to.
		dest.writeInt(this.ordinal());
	}

	public static final Parcelable.Creator<NegotiationState> CREATOR = new Parcelable.Creator<NegotiationState>() {
		public NegotiationState createFromParcel(Parcel in) {
			try {
				return NegotiationState.values()[in.readInt()];
			} catch (ArrayIndexOutOfBoundsException e) {
				return NOT_NEGOTIATED;
			}
		}

		public NegotiationState[] newArray(int size) {
			return new NegotiationState[size];
		}
	};
}
