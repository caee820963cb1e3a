/*
 * Holds a feature code with a major and minor version, and compares two such versions only when
 * their feature codes agree. The model is built from values or from a Parcel, and travels as three
 * ints.
 */
package com.zennolor.asc.cse.lch.welleza.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DppCompatibilityVersionModel implements Parcelable ,Serializable{
	private int featureCode;
	private int majorVersion;
	private int minorVersion;
	public DppCompatibilityVersionModel() {
	}
	public DppCompatibilityVersionModel(int featureCode, int majorVersion, int minorVersion) {
		this.setFeatureCode(featureCode);
		this.setMajorVersion(majorVersion);
		this.setMinorVersion(minorVersion);
	}
	/**
	 * Reads the ints in the order writeToParcel writes them (feature, major, minor). Changing one
	 * order without the other silently swaps values.
	 */
	public DppCompatibilityVersionModel(Parcel parcel) {
		this.setFeatureCode(parcel.readInt());
		this.setMajorVersion(parcel.readInt());
		this.setMinorVersion(parcel.readInt());
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Returns null when there is nothing comparable: a null argument or a different feature code.
	 * Otherwise the majors decide first and the minors break ties, giving -1, 0 or 1 from this
	 * object's side. For example, 2.5 against 2.7 has equal majors and 5 < 7, so it returns -1.
	 */
	public Integer compareVersion(DppCompatibilityVersionModel another){
		if(another == null)return null;
		int anotherFeatureCode = another.getFeatureCode();
		if(this.getFeatureCode() != anotherFeatureCode) return null;
		int anotherMajorVersion = another.getMajorVersion();
		if(this.getMajorVersion() < anotherMajorVersion) return -1;
		else if(anotherMajorVersion < this.getMajorVersion()) return 1;
		int anotherMinorVersion = another.getMinorVersion();
		if(this.getMinorVersion() < anotherMinorVersion) return -1;
		else if(anotherMinorVersion < this.getMinorVersion()) return 1;
		return 0;
	}
	public int getFeatureCode() {
		return featureCode;
	}
	public int getMajorVersion() {
		return majorVersion;
	}
	public int getMinorVersion() {
		return minorVersion;
	}
	public void setFeatureCode(int featureCode) {
		this.featureCode = featureCode;
	}
	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}
	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}
	@Override
	public String toString() {
		// For feature 3, major 2 and minor 5 this yields "FeatureCode = 3, MajorVersion = 2,
		// MinorVersion = 5".
		StringBuffer sb = new StringBuffer();
		sb.append("FeatureCode = ");
		sb.append(this.getFeatureCode());
		sb.append(", MajorVersion = ");
		sb.append(this.getMajorVersion());
		sb.append(", MinorVersion = ");
		sb.append(this.getMinorVersion());
		return sb.toString();
	}
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(this.getFeatureCode());
		dest.writeInt(this.getMajorVersion());
		dest.writeInt(this.getMinorVersion());
	}
	
	public static final Parcelable.Creator<DppCompatibilityVersionModel> CREATOR = new Parcelable.Creator<DppCompatibilityVersionModel>() {
		public DppCompatibilityVersionModel createFromParcel(Parcel in) {
			return new DppCompatibilityVersionModel(in);
		}
		public DppCompatibilityVersionModel[] newArray(int size) {
			return new DppCompatibilityVersionModel[size];
		}
	};
}
