/*
 * Holds a navigation unit's model, revision, code string and two 24-bit bounds, and converts them
 * to and from a byte layout. updateFlags derives supportFlags by testing each flagMasks value
 * against the bounds. parse does not recompute the flags, so the Parcelable form writes the
 * toBytes array and then supportFlags separately. isCompatible builds a throwaway instance from an
 * app's codes and ANDs its flags with this one's.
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

public class DppNaviInfo implements Parcelable, Serializable {

	/**
	 * CodeA,CodeB(upperBound,lowerBound)の範囲と比較するフィルタ値。<br>
	 * 要素ごとにサポートフラグの1bitが対応する
	 */
	private static final int[] flagMasks = {
		0x00010000
	};

	private NaviModelType naviModel;					// byte x 1
	private byte revision;								// byte x 1
	private String naviCode;
	private int upperBound;								// byte x 3
	private int lowerBound;								// byte x 3
	/**
	 * One bit per flagMasks entry, set only by updateFlags; while it is 0, isCompatible returns
	 * false.
	 */
	private long supportFlags = 0;

	public DppNaviInfo() {
		// nop
	}
	public DppNaviInfo(Parcel src) {
		// Reads in the order writeToParcel writes: byte length, the toBytes array, then the flags
		// long, which is what restores supportFlags.
		int size = src.readInt();
		byte[] b = new byte[size];
		src.readByteArray(b);
		parse(b);
		supportFlags = src.readLong();
	}

	/**
	 * Layout: model byte, revision byte, length-prefixed code string, then upperBound and
	 * lowerBound as three big-endian bytes each; returns false only when reading throws
	 * IOException, and fields read before that keep their new values.
	 */
	public boolean parse(byte[] src) {
		InputStream is = new ByteArrayInputStream(src);
		try {
			naviModel = NaviModelType.fromCode((byte)is.read());
			revision = (byte)is.read();
			naviCode = ByteArrayUtil.readLengthPrefixedString(is);
			// Example: bytes 0x01 0x00 0x00 give 0x010000.
			upperBound = (is.read()<<16) | (is.read()<<8) | is.read();
			lowerBound = (is.read()<<16) | (is.read()<<8) | is.read();
			return true;
		}
		catch(IOException e) {
			return false;
		}
	}
	/**
	 * Mirrors parse: the code is encoded as UTF-8, and only the low 24 bits of each bound are
	 * written.
	 */
	public byte[] toBytes() {
		byte[] codeBuffer = {};
		try {
			codeBuffer = naviCode.getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(naviModel.getCode());
			baos.write(revision);
			ByteArrayUtil.writeLengthPrefixedBytes(baos, codeBuffer);
			baos.write((byte) ((upperBound >> 16) & 0xff));
			baos.write((byte) ((upperBound >> 8) & 0xff));
			baos.write((byte) ((upperBound >> 0) & 0xff));
			baos.write((byte) ((lowerBound >> 16) & 0xff));
			baos.write((byte) ((lowerBound >> 8) & 0xff));
			baos.write((byte) ((lowerBound >> 0) & 0xff));
		}
		catch(IOException e) {
			throw new RuntimeException(e);
		}
		return baos.toByteArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags come from the app's CodeA and CodeB, not from this object's bounds; any shared bit
	 * makes the result true.
	 */
	public boolean isCompatible(DppAppInfo appInfo) {
		DppNaviInfo bound = new DppNaviInfo();
		bound.applyAppInfo(appInfo);
		return (bound.getSupportFlags() & this.supportFlags) > 0;
	}

	public NaviModelType getNaviModel() {
		return naviModel;
	}
	public long getSupportFlags() {
		return supportFlags;
	}
	public boolean isValid() {
		return	naviCode != null && naviCode.length() <= 32 &&
				naviModel != null && naviModel != NaviModelType.UNKNOWN;
	}

	// setter
	public void applyAppInfo(DppAppInfo appInfo) {
		upperBound = appInfo.getCodeA();
		lowerBound = appInfo.getCodeB();
		updateFlags();
	}
	/**
	 * Flags are rebuilt from the copied bounds rather than copied.
	 */
	public void copyFrom(DppNaviInfo src) {
		naviModel = src.naviModel;
		revision = src.revision;
		naviCode = src.naviCode;
		upperBound = src.upperBound;
		lowerBound = src.lowerBound;
		updateFlags();
	}

	// other
	@Override
	public String toString() {
		return "(" + naviModel + "," + revision + "," + naviCode + "," + Integer.toHexString(upperBound) + "," + Integer.toHexString(lowerBound) + ")";
	}

	// implements Parcelable
	public static final Parcelable.Creator<DppNaviInfo> CREATOR = new Parcelable.Creator<DppNaviInfo>() {
		public DppNaviInfo createFromParcel(Parcel src) {
			return new DppNaviInfo(src);
		}
		public DppNaviInfo[] newArray(int size) {
			return new DppNaviInfo[size];
		}
	};
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		byte[] b = toBytes();
		dest.writeInt(b.length);
		dest.writeByteArray(b);
		dest.writeLong(supportFlags);
	}

	/**
	 * upperBound,lowerBound を元にサポートフラグを構築する
	 */
	private boolean updateFlags() {
		supportFlags = 0;
		// A zero bound means no range, so every flag stays cleared.
		if(upperBound==0x000000 || lowerBound==0x000000) {
			return false;
		}
		for(int i = 0; i < flagMasks.length; i++) {
			// Inclusive range test: with upperBound 0x020000 and lowerBound 0x000100, the mask
			// 0x010000 lies between them, so bit 0 is set.
			if(upperBound >= flagMasks[i] && flagMasks[i] >= lowerBound) {
				supportFlags |= (1<<i);
			}
		}
		return true;
	}
}
