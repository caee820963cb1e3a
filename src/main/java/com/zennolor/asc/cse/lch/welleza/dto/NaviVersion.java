/*
 * Describes a navigation unit's version: eight version bytes, three capability flags and two
 * protocol version numbers. The text constructor parses sixteen hex digits, a colon and flag
 * digits, and builds the first protocol version from the last three version bytes. The Parcel
 * constructor reads the layout writeToParcel writes, so the two must keep the same field order.
 */
package com.zennolor.asc.cse.lch.welleza.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class NaviVersion implements Parcelable {

	private int[] versionBytes;				// length = 8
	private boolean autoSendSupported;
	private boolean needWaitBeforeConnect;
	private boolean targetListSupported;
	private int cocoicoProtocolVersion;
	private int drivepassProtocolVersion;

	/**
	 * Example: "0102030405010400:110" gives version bytes 1,2,3,4,5,1,4,0, cocoicoProtocolVersion
	 * 0x010400, autoSendSupported and needWaitBeforeConnect true, targetListSupported false;
	 * drivepassProtocolVersion stays -1.
	 */
	public NaviVersion(String src) {
		cocoicoProtocolVersion = -1;
		drivepassProtocolVersion = -1;
		// "バージョン(16進16桁):フラグ" の形式
		String[] srcs = src.split(":");
		String ver = srcs[0];
		versionBytes = new int[8];
		for(int i = 0; i < versionBytes.length; i++) {
			// Needs at least 16 hex digits before the colon; fewer throw
			// StringIndexOutOfBoundsException, and a non-hex digit throws NumberFormatException.
			versionBytes[i] = Integer.parseInt(ver.substring(2*i, 2*i+2), 16);
		}
		cocoicoProtocolVersion = (versionBytes[5]<<16) | (versionBytes[6]<<8) | (versionBytes[7]<<0);
		// フラグ部
		if(srcs.length >= 2) {
			String flag = srcs[1];
			autoSendSupported = flag.length() >= 1 && flag.charAt(0) == '1';
			needWaitBeforeConnect = flag.length() >= 2 && flag.charAt(1) == '1';
			targetListSupported = flag.length() >= 3 && flag.charAt(2) == '1';
		}
	}
	public NaviVersion(Parcel src) {
		versionBytes = new int[src.readInt()];
		src.readIntArray(versionBytes);
		// Bit value 1 is autoSendSupported and 2 is targetListSupported, as writeToParcel sets
		// them.
		long flag = src.readLong();
		src.readLong();		// reserve
		autoSendSupported = (1&flag)!=0;
		targetListSupported = (2&flag)!=0;
		int[] versions = new int[src.readInt()];
		src.readIntArray(versions);
		// Missing entries fall back to -1, the same value the text constructor gives unset
		// versions.
		cocoicoProtocolVersion = versions.length >= 1 ? versions[0] : -1;
		drivepassProtocolVersion = versions.length >= 2 ? versions[1] : -1;
	}

	private boolean isSupportedFormat() {
		// isCocoicoSupported needs this and a byte 6 of at least 4; the constructor example passes
		// both.
		return versionBytes[5] == 1;
	}

	public int getDrivepassProtocolVersion() {return drivepassProtocolVersion;}
	/**
	 * Returns the array itself, so writes to it change this object.
	 */
	public int[] getVersionBytes() {return versionBytes;}
	public String getVersionString() {
		StringBuilder result = new StringBuilder();
		for(int vb : versionBytes) {
			// Produces 16 lowercase hex digits, each byte zero-padded, so 5 becomes "05".
			vb = vb&0xff;	// 下位8bitのみを使用
			if(vb < 0x10) {		// 0x0*型
				result.append('0');
			}
			result.append(Integer.toHexString(vb));
		}
		return result.toString();
	}
	public boolean isAutoSendSupported() {return autoSendSupported;}
	public boolean isCocoicoSupported() {
		return isSupportedFormat() && versionBytes[6] >= 4;
	}
	public boolean isNeedWaitBeforeConnect() {return needWaitBeforeConnect;}
	public boolean isTargetListSupported() {return targetListSupported;}

	// setter
	public void setCocoicoProtocolVersion(int cocoicoProtocolVersion) {this.cocoicoProtocolVersion = cocoicoProtocolVersion;}
	public void setDrivepassProtocolVersion(int drivepassProtocolVersion) {this.drivepassProtocolVersion = drivepassProtocolVersion;}

	// other
	@Override
	public String toString() {
		return "(" + this.getClass().getSimpleName() +
				" : version = " + this.getVersionString() +
				", autoSendSupported = " + autoSendSupported +
				", needWaitBeforeConnect = " + needWaitBeforeConnect +
				", targetListSupported = " + targetListSupported +
				", cocoicoProtcolVersion = " + cocoicoProtocolVersion +
				", drivepassProtcolVersion = " + drivepassProtocolVersion +
				")";
	}

	// Parcelable
	public static final Parcelable.Creator<NaviVersion> CREATOR = new Parcelable.Creator<NaviVersion>() {
		public NaviVersion createFromParcel(Parcel src) {return new NaviVersion(src);}
		public NaviVersion[] newArray(int size) {return new NaviVersion[size];}
	};
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(versionBytes.length);
		dest.writeIntArray(versionBytes);
		dest.writeLong(0 | (autoSendSupported?1:0) | (targetListSupported?2:0));
		// The Parcel constructor reads and discards this long.
		dest.writeLong(1);		// reserve
		int[] versions = new int[]{cocoicoProtocolVersion, drivepassProtocolVersion};
		dest.writeInt(versions.length);
		dest.writeIntArray(versions);
	}

}
