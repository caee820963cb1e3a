/*
 * Pairs an app's declared compatibility version with the version judged against the other side.
 * The feature code and app versions are read through the compatibility model, while the judged
 * values start at -1 until they are set.
 */
package com.zennolor.asc.cse.lch.welleza.data;

import com.zennolor.asc.cse.lch.welleza.dto.DppAppName;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

/**
 * 機能ごとの互換バージョン。<br>
 * アプリ側のバージョンと、ナビから受け取ったTargetListで判定したバージョンを保持します。
 * 判定バージョンは、-1 = 未判定、-2 = ナビ側が新しい。
 */
public class FunctionVersion {
	private DppAppName appName;
	private DppCompatibilityVersionModel compatibilityVersion;
	private int judgedMajorVersion = -1;
	private int judgedMinorVersion = -1;

	public FunctionVersion(DppAppName appName, DppCompatibilityVersionModel compatibilityVersion) {
		this.appName = appName;
		this.compatibilityVersion = compatibilityVersion;
	}

	/** アプリ側の互換バージョン */
	public DppCompatibilityVersionModel getCompatibilityVersion() {
		return compatibilityVersion;
	}

	/**
	 * getFunctionId returns this same value by calling this method.
	 */
	public int getFeatureCode() {
		return compatibilityVersion.getFeatureCode();
	}

	/** 機能ID（= 機能コード） */
	public int getFunctionId() {
		return getFeatureCode();
	}

	public int getMajorVersion() {
		return compatibilityVersion.getMajorVersion();
	}

	public int getMinorVersion() {
		return compatibilityVersion.getMinorVersion();
	}

	public int getJudgedMajorVersion() {
		return judgedMajorVersion;
	}

	/** 判定したメジャーバージョン（0以上なら利用可能） */
	public int getVersion() {
		// Returns the same field as getJudgedMajorVersion, so it stays -1 until
		// setJudgedMajorVersion runs.
		return judgedMajorVersion;
	}

	/**
	 * Takes any int without checks, so the caller must supply the marker values described in the
	 * class doc.
	 */
	public void setJudgedMajorVersion(int judgedMajorVersion) {
		this.judgedMajorVersion = judgedMajorVersion;
	}

	public void setJudgedMinorVersion(int judgedMinorVersion) {
		this.judgedMinorVersion = judgedMinorVersion;
	}
}
