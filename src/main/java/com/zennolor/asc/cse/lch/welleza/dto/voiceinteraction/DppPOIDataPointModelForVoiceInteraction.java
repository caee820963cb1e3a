/*
 * Holds one voice-interaction point record whose blob layout depends on its RecordType, and
 * carries it across Android parcels in two parts. toBytes writes the kind name followed by a
 * kind-specific sequence of single-byte integers and length-prefixed UTF-8 strings, and parse
 * reads that sequence back, so the two switch statements must list fields in identical order.
 * writeToParcel sends the blob first, then eight numeric fields as full ints and the details list,
 * and readFromParcel consumes them in the same order. Instances from the no-arg constructor start
 * with every field non-null, while parcel-built ones get only the eight ints, the details list and
 * the fields their kind's layout carries.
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
import java.util.ArrayList;
import java.util.List;

public class DppPOIDataPointModelForVoiceInteraction implements Parcelable, Serializable {
	
	/**
	 * Selects which field layout toBytes and parse use; the constant names themselves are written
	 * to and read from the blob.
	 */
	public enum RecordType {
		NONE,				// fallback for unrecognised values
		REGISTRATION_POINT, // 登録地点．
		HISTORY;			// 履歴．
		
		/**
		 * Matches exact, case-sensitive names only; null, an empty string or other text such as
		 * "history" gives NONE, which parse then decodes with the default layout.
		 */
		public static RecordType fromString(String value) {
			if ("REGISTRATION_POINT".equals(value)) {
				return REGISTRATION_POINT;
			} else if ("HISTORY".equals(value)) {
				return HISTORY;
			}
			
			return NONE;
		}
	}
	
	private Integer priority;
	private Integer rank;
	private Integer score;
	private Integer weight;
	private Integer distance;
	private Integer duration;
	private Integer angle;
	private Integer elevation;
	private List<DppDetailPointModelForVoiceInteraction> details;
	/**
	 * Starts as NONE, so a new instance serialises with the default layout until parse assigns
	 * another kind.
	 */
	private RecordType kind = RecordType.NONE;
	private Integer code = null;
	private String title = null;
	private String subtitle = null;
	private Integer status = null;
	private String street = null;
	private String city = null;
	private String region = null;
	private String prefecture = null;
	private String locality = null;
	private String placeName = null;
	private String memo = null;
	private Integer lane = null;
	private Integer version = null;
	private Integer speed = null;
	private Integer tag = null;
	private String label = null;
	private String extra = null;
	private String note = null;

	public DppPOIDataPointModelForVoiceInteraction() {
		super();
		initDefaults();
	}

	public DppPOIDataPointModelForVoiceInteraction(final Parcel in) {
		super();
		readFromParcel(in);
	}
	
	/**
	 * Called only from the no-arg constructor, where kind is still NONE from its field
	 * initializer, so both nested conditions hold and every field gets a non-null value, with code
	 * at 255 and an empty details list. If kind were REGISTRATION_POINT, everything from code
	 * onward would be skipped; if HISTORY, only title, subtitle, street, city and memo would be
	 * skipped.
	 */
	private void initDefaults() {
		priority = 0;
		rank = 0;
		score = 0;
		weight = 0;
		distance = 0;
		duration = 0;
		angle = 0;
		elevation = 0;
		region = "";
		prefecture = "";
		locality = "";
		placeName = "";
		speed = 0;
		lane = 0;
		version = 0;
		if (kind != RecordType.REGISTRATION_POINT) {
			code = 255;
			status = 0;
			tag = 0;
			note = "";
			label = "";
			extra = "";
			details = new ArrayList<DppDetailPointModelForVoiceInteraction>();
			if (kind != RecordType.HISTORY) {
				title = "";
				subtitle = "";
				street = "";
				city = "";
				memo = "";
			}
		}
	}

	/**
	 * Absent values are written as byte 0, so a null and an explicit 0 read back the same.
	 */
	private boolean writeOptionalInt(final ByteArrayOutputStream out, final Integer value) {
		return writeIntOrDefault(out, value, 0);
	}
	
	/**
	 * ByteArrayOutputStream.write keeps only the low eight bits, so each value takes one byte and
	 * reads back in 0 to 255: 300 becomes 44 and -1 becomes 255. Returns whether a non-null value
	 * was written.
	 */
	private boolean writeIntOrDefault(final ByteArrayOutputStream out, final Integer value, final int defaultValue) {
		if (value != null) {
			out.write(value.intValue());
			return true;
		} else {
			out.write(defaultValue);
			return false;
		}
	}
	
	/**
	 * A null string is written as an empty length-prefixed entry so the number of entries stays
	 * fixed and parse stays aligned; the result says whether the input was non-null. IOExceptions
	 * are printed and not rethrown.
	 */
	private boolean writeString(final ByteArrayOutputStream out, final String value) {
		if (value != null) {
			try {
				ByteArrayUtil.writeLengthPrefixedBytes(out, value.getBytes("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		} else {
			try {
				ByteArrayUtil.writeLengthPrefixedBytes(out, "".getBytes("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Lets writeToParcel pass a primitive int for each numeric field; null becomes 0, so nulls do
	 * not survive a parcel round trip.
	 */
	private Integer orZero(final Integer value) {
		
		if (value != null) {
			return value;
		}
		return 0;
	}

	public Integer getElevation() {
		return elevation;
	}

	public Integer getDuration() {
		return duration;
	}

	public Integer getLane() {
		return lane;
	}

	public Integer getSpeed() {
		return speed;
	}

	public Integer getTag() {
		return tag;
	}

	public String getNote() {
		return note;
	}

	public Integer getStatus() {
		return status;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getPlaceName() {
		return placeName;
	}

	/**
	 * Reads the kind name first, then exactly the fields toBytes writes for that kind, in the same
	 * order. Single-byte values come from InputStream.read, which returns -1 once the array is
	 * exhausted, so a truncated blob yields -1 in later integer fields. Fields outside the chosen
	 * layout are not touched, and any assigned before an IOException keep their new values when
	 * false is returned.
	 */
	public boolean parse(final byte[] in) {
		final InputStream istream = new ByteArrayInputStream(in);
		try {
         	String kindStr = ByteArrayUtil.readLengthPrefixedString(istream);
         	kind = RecordType.fromString(kindStr);
         	
         	switch (kind) {
         	case REGISTRATION_POINT:
         		this.region = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.prefecture = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.locality = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.placeName = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.speed = istream.read();
         		this.lane = istream.read();
         		this.version = istream.read();
         		break;
         	// History reads label, status and code before the area strings, and speed before note,
         	// lane, version and tag; this order differs from the default branch and must match the
         	// HISTORY case in toBytes.
         	case HISTORY:
         		this.label = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.status = istream.read();
         		this.code = istream.read();
         		this.region = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.prefecture = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.locality = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.placeName = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.speed = istream.read();
         		this.note = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.lane = istream.read();
         		this.version = istream.read();
         		this.tag = istream.read();
         		this.extra = ByteArrayUtil.readLengthPrefixedString(istream);
         		break;
         	default:
         		this.code = istream.read();
         		this.title = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.subtitle = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.status = istream.read();
         		this.street = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.city = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.region = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.prefecture = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.locality = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.placeName = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.memo = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.lane = istream.read();
         		this.version = istream.read();
         		this.speed = istream.read();
         		this.tag = istream.read();
         		this.extra = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.label = ByteArrayUtil.readLengthPrefixedString(istream);
         		this.note = ByteArrayUtil.readLengthPrefixedString(istream);
         		break;
         	}
         	
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Builds the blob parse expects: the kind's name as a string, then that kind's fields. For
	 * example, a REGISTRATION_POINT with all fields null gives the name entry, four empty string
	 * entries and three zero bytes.
	 */
	public byte[] toBytes() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// Enum toString returns the constant name here, which RecordType.fromString maps back to
		// the same kind.
		writeString(out, kind.toString()); 
		switch (kind) {
		case REGISTRATION_POINT:
			writeString(out, this.region);
			writeString(out, this.prefecture);
			writeString(out, this.locality);
			writeString(out, this.placeName);
			writeOptionalInt(out, this.speed);
			writeOptionalInt(out, this.lane);
			writeOptionalInt(out, this.version);
			break;
			
		case HISTORY:
			writeString(out, this.label);
			writeOptionalInt(out,  this.status);
			// A missing code is written as 255, the value initDefaults assigns, rather than 0 as
			// for the other integers.
			writeIntOrDefault(out, this.code, 255);
			writeString(out, this.region);
			writeString(out, this.prefecture);
			writeString(out, this.locality);
			writeString(out, this.placeName);
			writeOptionalInt(out,  this.speed);
			writeString(out, this.note);
			writeOptionalInt(out,  this.lane);
			writeOptionalInt(out,  this.version);
			writeOptionalInt(out,  this.tag);
			writeString(out, this.extra);
			break;
			
		default:
			writeIntOrDefault(out, this.code, 255);
			writeString(out, this.title);
			writeString(out, this.subtitle);
			writeOptionalInt(out,  this.status);
			writeString(out, this.street);
			writeString(out, this.city);
			writeString(out, this.region);
			writeString(out, this.prefecture);
			writeString(out, this.locality);
			writeString(out, this.placeName);
			writeString(out, this.memo);
			writeOptionalInt(out, this.lane);
			writeOptionalInt(out, this.version);
			writeOptionalInt(out,  this.speed);
			writeOptionalInt(out,  this.tag);
			writeString(out, this.extra);
			writeString(out, this.label);
			writeString(out, this.note);
			break;
		}

		return out.toByteArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must read in exactly the order writeToParcel writes: the blob length, the blob, eight ints,
	 * then the details list; the explicit length sizes the array readByteArray fills. When reached
	 * from the Parcel constructor no defaults are applied first, so fields absent from the decoded
	 * kind's layout stay null.
	 */
	public void readFromParcel(Parcel in) {
		int len = in.readInt();
		byte[] b = new byte[len];
		in.readByteArray(b);
		parse(b);

		priority = in.readInt();
		rank = in.readInt();
		score = in.readInt();
		weight = in.readInt();
		distance = in.readInt();
		duration = in.readInt();
		angle = in.readInt();
		elevation = in.readInt();
		details = in.createTypedArrayList(DppDetailPointModelForVoiceInteraction.CREATOR);
	}

	public String getLocality() {
		return locality;
	}

	public Integer getCode() {
		return code;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public Integer getPriority() {
		return priority;
	}

	public Integer getScore() {
		return score;
	}

	public Integer getRank() {
		return rank;
	}

	public Integer getWeight() {
		return weight;
	}

	public Integer getVersion() {
		return version;
	}

	@Override
	public String toString() {
		// Lists most fields in a fixed order, with null shown as "null"; kind, details and extra
		// are left out.
		StringBuilder  b = new StringBuilder();
		b.append("(");
		b.append(getPriority());
		b.append(",");
		b.append(getRank());
		b.append(",");
		b.append(getScore());
		b.append(",");
		b.append(getWeight());
		b.append(",");
		b.append(getDistance());
		b.append(",");
		b.append(getDuration());
		b.append(",");
		b.append(getAngle());
		b.append(",");
		b.append(getElevation());
		b.append(",");
		b.append(getRegion());
		b.append(",");
		b.append(getPrefecture());
		b.append(",");
		b.append(getLane());
		b.append(",");
		b.append(getVersion());
		b.append(",");
		b.append(getCode());
		b.append(",");
		b.append(getTitle());
		b.append(",");
		b.append(getSubtitle());
		b.append(",");
		b.append(getStatus());
		b.append(",");
		b.append(getStreet());
		b.append(",");
		b.append(getCity());
		b.append(",");
		b.append(getMemo());
		b.append(",");
		b.append(getLocality());
		b.append(",");
		b.append(getPlaceName());
		b.append(",");
		b.append(getSpeed());
		b.append(",");
		b.append(getTag());
		b.append(",");
		b.append(getNote());
		b.append(",");
		b.append(getLabel());
		b.append(")");
		return b.toString();
	}

	public String getLabel() {
		return label;
	}

	public String getMemo() {
		return memo;
	}

	public String getRegion() {
		return region;
	}

	/**
	 * The blob length goes before writeByteArray so readFromParcel can allocate the array before
	 * reading it back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		byte[] b = toBytes();

		dest.writeInt(b.length);
		dest.writeByteArray(b);

		dest.writeInt(orZero(priority));
		dest.writeInt(orZero(rank));
		dest.writeInt(orZero(score));
		dest.writeInt(orZero(weight));
		dest.writeInt(orZero(distance));
		dest.writeInt(orZero(duration));
		dest.writeInt(orZero(angle));
		dest.writeInt(orZero(elevation));
		dest.writeTypedList(details);
	}

	/**
	 * Android rebuilds instances through this, each via the Parcel constructor and so via
	 * readFromParcel.
	 */
	public static final Parcelable.Creator<DppPOIDataPointModelForVoiceInteraction> CREATOR 
		= new Parcelable.Creator<DppPOIDataPointModelForVoiceInteraction>() {
		@Override
		public DppPOIDataPointModelForVoiceInteraction createFromParcel(Parcel in) {
			return new DppPOIDataPointModelForVoiceInteraction(in);
		}

		@Override
		public DppPOIDataPointModelForVoiceInteraction[] newArray(int size) {
			return new DppPOIDataPointModelForVoiceInteraction[size];
		}
	};

	public String getPrefecture() {
		return prefecture;
	}

	public Integer getAngle() {
		return angle;
	}

	public Integer getDistance() {
		return distance;
	}

}
