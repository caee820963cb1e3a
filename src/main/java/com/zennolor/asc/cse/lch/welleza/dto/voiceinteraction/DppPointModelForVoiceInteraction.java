/*
 * Represents a voice-interaction point whose type code and five text fields travel as a compact
 * byte blob, while fourteen numeric fields travel as separate parcel ints. toBytes and parse
 * define the blob: one type byte, then name, kana, address, phone and note as length-prefixed
 * UTF-8 strings. The Parcel constructor reads the blob length, the blob and the ints in the order
 * writeToParcel writes them, so adding a field means changing both sides and, for text, both blob
 * methods.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.support.ByteArrayUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class DppPointModelForVoiceInteraction implements Parcelable, Serializable {

	/**
	 * Defaults to DESTINATION, which is also what parse yields for any unknown or missing type
	 * byte.
	 */
	private PointModelType type = PointModelType.DESTINATION;
	private Integer sequence;
	private Integer level;
	private Integer latitude;
	private Integer longitude;
	private String name;
	private String kana;
	private String address;
	private String phone;
	private Integer accuracy;
	private Integer pitch;
	private Integer count;
	private String note;
	private Integer rating;
	private Integer distance;
	private Integer category;
	private Integer bearing;
	private Integer radius;
	private Integer speed;
	private Integer heading;
	
	public DppPointModelForVoiceInteraction() {
	}

	/**
	 * Mirrors writeToParcel: the length sizes the array readByteArray fills, parse sets type and
	 * text fields, then the fourteen ints follow in written order. Numbers that were null on the
	 * sending side arrive as 0.
	 */
	public DppPointModelForVoiceInteraction(final Parcel in) {
		int len = in.readInt();
		byte[] b = new byte[len];
		in.readByteArray(b);
		parse(b);

		sequence = in.readInt();
		level = in.readInt();
		latitude = in.readInt();
		longitude = in.readInt();
		accuracy = in.readInt();
		pitch = in.readInt();
		count = in.readInt();
		rating = in.readInt();
		distance = in.readInt();
		category = in.readInt();
		bearing = in.readInt();
		radius = in.readInt();
		speed = in.readInt();
		heading = in.readInt();
	}
	private Integer orZero(final Integer value) {
		
		if (value != null) {
			return value;
		}
		return 0;
	}
	
	/**
	 * Lets toBytes encode an absent string as an empty entry instead of failing on null.
	 */
	private String orEmpty(final String value) {
		
		if (value != null) {
			return value;
		}
		return "";
	}

	public Integer getRadius() {
		return radius;
	}

	public String getPhone() {
		return phone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public void setLatitude(Integer latitude) {
		this.latitude = latitude;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public void setLongitude(Integer longitude) {
		this.longitude = longitude;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

	public void setBearing(Integer bearing) {
		this.bearing = bearing;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public void setPitch(Integer pitch) {
		this.pitch = pitch;
	}

	public void setAccuracy(Integer accuracy) {
		this.accuracy = accuracy;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Reads the layout toBytes writes. On an empty array the first read returns -1; the cast gives
	 * byte -1, which matches no code, so type becomes DESTINATION. Numeric fields are not in the
	 * blob and stay unchanged; on IOException false is returned with earlier fields already set.
	 */
	public boolean parse(final byte[] in) {
		final InputStream istream = new ByteArrayInputStream(in);
		try {

			this.type = PointModelType.fromCode((byte) istream.read());
			this.name = ByteArrayUtil.readLengthPrefixedString(istream);
			this.kana = ByteArrayUtil.readLengthPrefixedString(istream);
			this.address = ByteArrayUtil.readLengthPrefixedString(istream);
			this.phone = ByteArrayUtil.readLengthPrefixedString(istream);
			this.note = ByteArrayUtil.readLengthPrefixedString(istream);

			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Converts every string before opening the stream, so an encoding failure leaves the empty
	 * arrays and still yields one type byte plus five entries; write failures are rethrown
	 * unchecked.
	 */
	public byte[] toBytes() {

		byte[] nameBytes = new byte[0];
		byte[] kanaBytes = new byte[0];
		byte[] addressBytes = new byte[0];
		byte[] phoneBytes = new byte[0];
		byte[] noteBytes = new byte[0];
		//エンコーディング指定する必要有り
		try {
			nameBytes = orEmpty(name).getBytes("UTF-8");
			kanaBytes = orEmpty(kana).getBytes("UTF-8");
			addressBytes = orEmpty(address).getBytes("UTF-8");
			phoneBytes = orEmpty(phone).getBytes("UTF-8");
			noteBytes = orEmpty(note).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			// write keeps the low eight bits, so a negative code such as -1 is stored as 255 and
			// parse's byte cast turns it back into -1.
			out.write(type.getCode());
			ByteArrayUtil.writeLengthPrefixedBytes(out, nameBytes);
			ByteArrayUtil.writeLengthPrefixedBytes(out, kanaBytes);
			ByteArrayUtil.writeLengthPrefixedBytes(out, addressBytes);
			ByteArrayUtil.writeLengthPrefixedBytes(out, phoneBytes);
			ByteArrayUtil.writeLengthPrefixedBytes(out, noteBytes);

		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		return out.toByteArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAddress() {
		return address;
	}

	public Integer getSpeed() {
		return speed;
	}

	public Integer getSequence() {
		return sequence;
	}

	public Integer getLatitude() {
		return latitude;
	}

	public Integer getLevel() {
		return level;
	}

	public Integer getLongitude() {
		return longitude;
	}

	public Integer getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public String getKana() {
		return kana;
	}

	public String getNote() {
		return note;
	}

	public PointModelType getType() {
		return type;
	}

	public Integer getCategory() {
		return category;
	}
	
	/**
	 * Omits rating, distance, category and bearing; nulls print as "null".
	 */
	@Override
	public String toString() {
		StringBuilder  b = new StringBuilder();
		b.append("(");
		b.append(getType());
		b.append(",");
		b.append(getSequence());
		b.append(",");
		b.append(getLevel());
		b.append(",");
		b.append(getLatitude());
		b.append(",");
		b.append(getLongitude());
		b.append(",");
		b.append(getName());
		b.append(",");
		b.append(getKana());
		b.append(",");
		b.append(getAddress());
		b.append(",");
		b.append(getPhone());
		b.append(",");
		b.append(getAccuracy());
		b.append(",");
		b.append(getPitch());
		b.append(",");
		b.append(getCount());
		b.append(",");
		b.append(getNote());
		b.append(",");
		b.append(getRadius());
		b.append(",");
		b.append(getSpeed());
		b.append(",");
		b.append(getHeading());
		b.append(")");
		return b.toString();
	}


	public Integer getRating() {
		return rating;
	}

	public Integer getBearing() {
		return bearing;
	}

	public Integer getDistance() {
		return distance;
	}

	/**
	 * Blob length first so the reader can size its array, then the ints in the order the Parcel
	 * constructor reads them, with orZero turning nulls into 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		byte[] b = toBytes();

		dest.writeInt(b.length);
		dest.writeByteArray(b);

		dest.writeInt(orZero(sequence));
		dest.writeInt(orZero(level));
		dest.writeInt(orZero(latitude));
		dest.writeInt(orZero(longitude));
		dest.writeInt(orZero(accuracy));
		dest.writeInt(orZero(pitch));
		dest.writeInt(orZero(count));
		dest.writeInt(orZero(rating));
		dest.writeInt(orZero(distance));
		dest.writeInt(orZero(category));
		dest.writeInt(orZero(bearing));
		dest.writeInt(orZero(radius));
		dest.writeInt(orZero(speed));
		dest.writeInt(orZero(heading));
	}

	/**
	 * Rebuilds instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<DppPointModelForVoiceInteraction> CREATOR = new Parcelable.Creator<DppPointModelForVoiceInteraction>() {
		@Override
		public DppPointModelForVoiceInteraction createFromParcel(Parcel in) {
			return new DppPointModelForVoiceInteraction(in);
		}

		@Override
		public DppPointModelForVoiceInteraction[] newArray(int size) {
			return new DppPointModelForVoiceInteraction[size];
		}
	};

	public Integer getPitch() {
		return pitch;
	}

	public Integer getAccuracy() {
		return accuracy;
	}

	public Integer getHeading() {
		return heading;
	}
}
