/*
 * Holds one application's description and converts it to and from a compact byte record. parse
 * reads the record field by field from a stream, and toBytes writes the same fields in the same
 * order, so the two must change together. The Parcel form is just that record behind an int
 * length. equals compares every field in turn, copyFrom takes them all over by reference, and
 * toString prints them in record order.
 */
package com.zennolor.asc.cse.lch.welleza.dto;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.support.ByteArrayUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DppAppInfo implements Parcelable ,Serializable{
	private byte version;
	private String name;
	private String activityName;
	/**
	 * parse builds this as an unmodifiable list of the non-empty aliases. The first alias comes
	 * from a fixed slot early in the record and the rest come from a counted block at the end.
	 */
	private List<String> aliases;
	private String label;
	private boolean capabilityFirst;
	private boolean capabilitySecond;
	private boolean capabilityThird;
	private boolean capabilityFourth;
	private boolean optionFirst;
	private boolean optionSecond;
	private boolean optionThird;
	private boolean settingFirst;
	private boolean settingSecond;
	private boolean settingThird;
	private AvailabilityState mode;
	private boolean enabled;
	private DeviceOs category;
	private String description;
	private int portA;
	private int portB;
	private int codeA;
	private int codeB;

	public DppAppInfo() {
	}
	/**
	 * The int length written by writeToParcel sizes the buffer before the bytes are read back.
	 * parse's result is not checked, so a bad record keeps whatever fields were filled before it
	 * stopped.
	 */
	public DppAppInfo(Parcel parcel) {
		byte[] tbuff = new byte[parcel.readInt()];
		parcel.readByteArray(tbuff);
		parse(tbuff);
	}
	/**
	 * Two lists match when both are null, or when they have the same size and each position holds
	 * two nulls or two equal strings. Exactly one null, detected by the XOR, means no match.
	 */
	private boolean equalStringLists(List<String> lst1, List<String> lst2) {
		if (lst1 == null && lst2 == null)
			return true;

		if (lst1 == null ^ lst2 == null) {
			return false;
		}
		if (lst1.size() != lst2.size())
			return false;

		for (int i = 0; i < lst1.size(); i++) {
			String s1 = lst1.get(i);
			String s2 = lst2.get(i);
			if (s1 == null && s2 == null)
				continue;
			if (s1 == null ^ s2 == null) {
				return false;
			}
			if (!s1.equals(s2)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Two nulls match; a single null never does.
	 */
	private boolean equalStrings(String s1, String s2) {
		if (s1 == null)
			return s2 == null;

		return (s2 == null) ? false : s1.equals(s2);
	}

	/**
	 * Returns false on an IOException or on an alias count over 49, and true otherwise. Fields are
	 * assigned as they are read, so a false result can leave the object partly overwritten.
	 */
	public boolean parse(byte[] data) {
		InputStream in = new ByteArrayInputStream(data);
		List<String> aliases = new ArrayList<String>();
		try {
			this.version = (byte) in.read();
			this.name = ByteArrayUtil.readLengthPrefixedString(in);
			this.activityName = ByteArrayUtil.readLengthPrefixedString(in);
			// The first alias sits in an 11-byte fixed field between the activity name and the
			// label. An empty one is skipped, so the list can begin with a later alias.
			String alias = ByteArrayUtil.readFixedString(in, 11);
			if (alias != null && alias.length() > 0)
				aliases.add(alias);
			this.label = ByteArrayUtil.readLengthPrefixedString(in);

			// Each flag byte is unpacked into booleans and only the leading positions are kept:
			// four capability flags here, then three options, three settings, and later a single
			// enabled flag.
			boolean[] f1 = ByteArrayUtil.unpackBits((byte) in.read());
			this.capabilityFirst = f1[0];
			this.capabilitySecond = f1[1];
			this.capabilityThird = f1[2];
			this.capabilityFourth = f1[3];

			f1 = ByteArrayUtil.unpackBits((byte) in.read());
			this.optionFirst = f1[0];
			this.optionSecond = f1[1];
			this.optionThird = f1[2];

			f1 = ByteArrayUtil.unpackBits((byte) in.read());
			this.settingFirst = f1[0];
			this.settingSecond = f1[1];
			this.settingThird = f1[2];

			// Mode and category are one-byte codes resolved through their enums' fromCode.
			this.mode = AvailabilityState.fromCode((byte) in.read());

			f1 = ByteArrayUtil.unpackBits((byte) in.read());
			this.enabled = f1[0];

			this.category = DeviceOs.fromCode((byte) in.read());
			this.description = ByteArrayUtil.readLengthPrefixedString(in);

			// Ports are two bytes, high byte first: 0x1F then 0x90 gives 0x1F90 = 8080.
			this.portA = (in.read() << 8) | in.read();
			this.portB = (in.read() << 8) | in.read();

			// The codes take three bytes, high byte first: 0x01 0x02 0x03 gives 0x010203 = 66051,
			// so a parsed code stays below 2^24.
			this.codeA = (in.read() << 16) | (in.read() << 8) | in.read();
			this.codeB = (in.read() << 16) | (in.read() << 8) | in.read();

			// The count covers only the aliases after the first, so up to 49 extra plus the fixed
			// one caps the list at 50.
			int cnt = in.read();
			if (cnt > 49) {
				// aliases.size = 1 + cnt (maximum=50)
				return false;
			}

			// read next aliases
			for (int i = 0; i < cnt; i++) {
				alias = ByteArrayUtil.readFixedString(in, 11);
				if (alias != null && alias.length() > 0)
					aliases.add(alias);
			}
			// Assigned only after every alias has been read, so an early return above leaves the
			// previous list in place.
			this.aliases = Collections.unmodifiableList(aliases);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Writes the fields in exactly the order parse reads them. The first alias, or an empty string
	 * when there is none, fills the 11-byte slot, and the remaining aliases go in the trailing
	 * counted block.
	 */
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each string is encoded to UTF-8 up front; if encoding throws, the stack trace is printed
		// and an empty byte array is written in its place.
		byte[] byName = new byte[0];
		try {
			byName = this.name.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byActivity = new byte[0];
		try {
			byActivity = this.activityName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String alias = aliases.size() > 0 ? aliases.get(0) : "";
		
		byte[] byLabel = new byte[0];
		try {
			byLabel = this.label.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byDescription = new byte[0];
		try {
			byDescription = this.description.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			out.write(this.version);
			ByteArrayUtil.writeLengthPrefixedBytes(out, byName);
			ByteArrayUtil.writeLengthPrefixedBytes(out, byActivity);
			ByteArrayUtil.writeFixedBytes(out, alias.getBytes("UTF-8"), 11);
			ByteArrayUtil.writeLengthPrefixedBytes(out, byLabel);

			out.write(ByteArrayUtil.packBits(new boolean[] { this.capabilityFirst,
					this.capabilitySecond, this.capabilityThird,
					this.capabilityFourth }));

			out.write(ByteArrayUtil.packBits(new boolean[] { this.optionFirst,
					this.optionSecond, this.optionThird }));

			out.write(ByteArrayUtil.packBits(new boolean[] { this.settingFirst,
					this.settingSecond, this.settingThird }));

			out.write(this.mode.getCode());
			out.write(ByteArrayUtil.packBits(new boolean[] { this.enabled }));

			out.write(this.category.getCode());
			ByteArrayUtil.writeLengthPrefixedBytes(out, byDescription);

			// Ports are written high byte then low, mirroring parse: 8080 gives 0x1F then 0x90.
			out.write((byte) ((this.portA >> 8) & 0xFF));
			out.write((byte) ((this.portA >> 0) & 0xFF));
			
			out.write((byte) ((this.portB >> 8) & 0xFF));
			out.write((byte) ((this.portB >> 0) & 0xFF));

			// Only the low 24 bits of each code are written, so a value at or above 0x1000000
			// loses its top byte.
			out.write((byte) ((this.codeA >> 16) & 0xFF));
			out.write((byte) ((this.codeA >> 8) & 0xFF));
			out.write((byte) ((this.codeA >> 0) & 0xFF));

			out.write((byte) ((this.codeB >> 16) & 0xFF));
			out.write((byte) ((this.codeB >> 8) & 0xFF));
			out.write((byte) ((this.codeB >> 0) & 0xFF));
			
			// The count byte is the alias total minus one, because the first alias already went
			// into the fixed slot. Three aliases write 2 followed by aliases 1 and 2; one alias or
			// none writes 0.
			if (this.aliases.size() > 1) {

				out.write((byte) this.aliases.size() - 1);

				for (int i = 1; i < this.aliases.size(); i++) {
					String s = this.aliases.get(i);
					ByteArrayUtil.writeFixedBytes(out, s.getBytes("UTF-8"), 11);
				}
			} else {
				out.write(0);
			}
		} catch (IOException e) {
			// The stream only writes to memory, so an IOException here is rewrapped as unchecked
			// rather than declared.
			throw new RuntimeException(e);
		}

		return out.toByteArray();
	}

	@Override
	public boolean equals(Object o) {
		// Also rejects null, since instanceof is false for it. Fields are then compared in record
		// order, and the first difference returns false.
		if (!(o instanceof DppAppInfo)) {
			return false;
		}
		DppAppInfo another = (DppAppInfo) o;

		if (this.version != another.version) {
			return false;
		}
		if (!equalStrings(this.name, another.name))
			return false;

		if (!equalStrings(this.activityName, another.activityName))
			return false;
		

		if (!equalStringLists(this.aliases, another.aliases))
			return false;

		if (!equalStrings(this.label, another.label))
			return false;

		if (this.capabilityFirst != another.capabilityFirst)
			return false;
		if (this.capabilitySecond != another.capabilitySecond)
			return false;
		if (this.capabilityThird != another.capabilityThird)
			return false;
		if (this.capabilityFourth != another.capabilityFourth)
			return false;

		if (this.optionFirst != another.optionFirst)
			return false;
		if (this.optionSecond != another.optionSecond)
			return false;
		if (this.optionThird != another.optionThird)
			return false;

		if (this.settingFirst != another.settingFirst)
			return false;
		if (this.settingSecond != another.settingSecond)
			return false;
		if (this.settingThird != another.settingThird)
			return false;

		if (this.mode != another.mode)
			return false;

		if (this.enabled != another.enabled)
			return false;

		if (this.category != another.category)
			return false;

		if (!equalStrings(this.description, another.description))
			return false;

		if (this.portA != another.portA)
			return false;

		if (this.portB != another.portB)
			return false;

		if (this.codeA != another.codeA)
			return false;

		if (this.codeB != another.codeB)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// A constant hash gives equal objects equal hashes no matter which fields equals compares.
		return 42;
	}

	public String getName() {
		return name;
	}

	public int getCodeA() {
		return codeA;
	}

	public int getCodeB() {
		return codeB;
	}

	/**
	 * Copies every field but shares the other object's strings and alias list rather than
	 * duplicating them.
	 */
	public void copyFrom(DppAppInfo another) {
		this.version = another.version;
		this.name = another.name;
		this.activityName = another.activityName;
		this.aliases = another.aliases;
		this.label = another.label;

		this.capabilityFirst = another.capabilityFirst;
		this.capabilitySecond = another.capabilitySecond;
		this.capabilityThird = another.capabilityThird;
		this.capabilityFourth = another.capabilityFourth;
		this.optionFirst = another.optionFirst;
		this.optionSecond = another.optionSecond;
		this.optionThird = another.optionThird;
		this.settingFirst = another.settingFirst;
		this.settingSecond = another.settingSecond;
		this.settingThird = another.settingThird;
		this.mode = another.mode;
		this.enabled = another.enabled;
		this.category = another.category;
		this.description = another.description;
		this.portA = another.portA;
		this.portB = another.portB;
		this.codeA = another.codeA;
		this.codeB = another.codeB;
	}

	@Override
	public String toString() {
		// Prints every field in record order inside parentheses, with the two codes in hex.
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append((int) this.version);
		sb.append(",");
		sb.append(this.name);
		sb.append(",");
		sb.append(this.activityName);
		sb.append(",");
		sb.append(ByteArrayUtil.joinList(this.aliases));
		sb.append(",");
		sb.append(this.label);
		sb.append(",");
		sb.append(this.capabilityFirst);
		sb.append(",");

		sb.append(this.capabilitySecond);
		sb.append(",");

		sb.append(this.capabilityThird);
		sb.append(",");

		sb.append(this.capabilityFourth);
		sb.append(",");

		sb.append(this.optionFirst);
		sb.append(",");

		sb.append(this.optionSecond);
		sb.append(",");

		sb.append(this.optionThird);
		sb.append(",");

		sb.append(this.settingFirst);
		sb.append(",");

		sb.append(this.settingSecond);
		sb.append(",");

		sb.append(this.settingThird);
		sb.append(",");

		sb.append(this.mode);
		sb.append(",");

		sb.append(this.enabled);
		sb.append(",");

		sb.append(this.category);
		sb.append(",");

		sb.append(this.description);
		sb.append(",");

		sb.append(this.portA);
		sb.append(",");

		sb.append(this.portB);
		sb.append(",");
		sb.append(Integer.toHexString(this.codeA));
		sb.append(",");
		sb.append(Integer.toHexString(this.codeB));
		sb.append(")");
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The record's length goes first so the Parcel constructor can size its buffer before
		// reading the bytes.
		byte[] tbuff = this.toBytes();
		dest.writeInt(tbuff.length);
		dest.writeByteArray(tbuff);
	}

	public static final Parcelable.Creator<DppAppInfo> CREATOR = new Parcelable.Creator<DppAppInfo>() {
		public DppAppInfo createFromParcel(Parcel in) {
			return new DppAppInfo(in);
		}

		public DppAppInfo[] newArray(int size) {
			return new DppAppInfo[size];
		}
	};
}
