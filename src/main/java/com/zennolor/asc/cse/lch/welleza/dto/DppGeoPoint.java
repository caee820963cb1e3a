/*
 * Stores a latitude and longitude as two ints and packs them into an eight-byte buffer. That
 * buffer is also the body of its Parcel form, placed behind an int length.
 */
package com.zennolor.asc.cse.lch.welleza.dto;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.support.ByteArrayUtil;

import java.io.Serializable;

public class DppGeoPoint implements Parcelable,Serializable {
	private int latitude;
	private int longitude;
	public DppGeoPoint() {
	}
	public DppGeoPoint(Parcel parcel) {
		// The length prefix sizes the buffer. fromBytes's result is ignored, so a wrong length
		// leaves both coordinates at their default 0.
		byte[] tbuff = new byte[parcel.readInt()];
		parcel.readByteArray(tbuff);
		fromBytes(tbuff);
	}
	/**
	 * Any buffer that is not exactly eight bytes is rejected and the fields stay unchanged.
	 * Otherwise latitude comes from bytes 0–3 and longitude from bytes 4–7, read through
	 * ByteArrayUtil's little-endian reader.
	 */
	public boolean fromBytes(byte[] tbuff)	{
		if (tbuff.length != 8) {
			return false;
		}
		this.latitude = ByteArrayUtil.readIntLittleEndian(tbuff, 0);
		this.longitude = ByteArrayUtil.readIntLittleEndian(tbuff, 4);
		return true;
	}
	public byte[] toBytes()	{
		// Mirrors fromBytes: latitude fills bytes 0–3 and longitude fills bytes 4–7.
		byte[] buff = new byte[8];
		ByteArrayUtil.writeIntLittleEndian(this.latitude, buff, 0);
		ByteArrayUtil.writeIntLittleEndian(this.longitude, buff, 4);
		return buff;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("LocationEntity(");
		sb.append(this.latitude);
		sb.append(",");
		sb.append(this.longitude);
		sb.append(")");
		return sb.toString();
	}
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		byte[] tbuff = this.toBytes();
		dest.writeInt(tbuff.length);
		dest.writeByteArray(tbuff);
	}
	public static final Parcelable.Creator<DppGeoPoint> CREATOR = new Parcelable.Creator<DppGeoPoint>() {
		public DppGeoPoint createFromParcel(Parcel in) {
			return new DppGeoPoint(in);
		}
		public DppGeoPoint[] newArray(int size) {
			return new DppGeoPoint[size];
		}
	};
}
