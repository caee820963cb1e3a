/*
 * Holds up to five point models and converts them to and from a fixed 461-byte block: a count byte
 * followed by five 92-byte slots. The list order differs from the wire order by one rotation,
 * which parse applies and toBytes undoes. The Parcelable form is that block behind a length int.
 */
package com.zennolor.asc.cse.lch.welleza.dto;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.support.ByteArrayUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DppPointModelsDto implements Parcelable, Serializable {

	private List<DppPointModel> models = new ArrayList<DppPointModel>();

	public DppPointModelsDto() {}
	public DppPointModelsDto(Parcel src) {
		int size = src.readInt();
		byte[] b = new byte[size];
		src.readByteArray(b);
		parse(b);
	}

	public boolean parse(byte[] src) {
		// Any other length is rejected, and models is then left unchanged, possibly empty.
		if(src.length != 461) {
			return false;
		}
		models = new ArrayList<DppPointModel>();
		// src[0] is a signed byte, so a count of 0x80 or more is negative and reads no models; at
		// most 5 are read.
		final int numCount = Math.min((int)src[0], (src.length-1)/92);		// バッファ長以上が指されても読み出さないようにする
		int i = 1;
		for(int modelIndex = 0; modelIndex < numCount; modelIndex++) {
			DppPointModel pointModelInfo = ByteArrayUtil.readBasicPointShort(src, i);
			models.add(pointModelInfo);
			i += 92;		// 1モデルあたり92byte
		}
		// modelsの先頭要素を最後尾に移動
		if(models.size() > 1) {
			// Example: wire order A, B, C becomes list order B, C, A.
			models.add(models.remove(0));
		}
		return true;
	}
	public byte[] toBytes() {
		byte[] dst = new byte[461];
		List<DppPointModel> sendModels = new ArrayList<DppPointModel>(models);		// 当メソッドで利用する必要のあるmodelを新規リストにコピーする(当メソッドを通して、modelsが変更されないように)
		if(sendModels.size() > 1) {
			// Moves the last model back to the front, so B, C, A is written as A, B, C; unused
			// slots stay zero.
			sendModels.add(0, sendModels.remove(sendModels.size()-1));
		}
		// Taken from models, which has the same size as the rotated copy.
		dst[0] = (byte)models.size();
		for(int modelIndex = 0; modelIndex < sendModels.size(); modelIndex++) {
			ByteArrayUtil.writeBasicRecord(sendModels.get(modelIndex), dst, 1+(modelIndex*92));
		}
		return dst;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// getter/setter
	public List<DppPointModel> getModels() {
		return models;
	}
    public void setModels(List<DppPointModel> models) {
        this.models = models;
    }

	// other
	@Override
	public String toString() {
		StringBuilder internal = new StringBuilder();
		if(models != null) {
			internal.append('{');
			for(DppPointModel model : models) {
				// The opening brace makes the length 1, so a comma goes before every model except
				// the first.
				if(internal.length() > 1) {
					internal.append(',');
				}
				internal.append(String.valueOf(model));
			}
			internal.append('}');
		}
		else {
			internal.append("null");
		}
		return "(" + internal + ")";
	}

	// implements Parcelable
	public static final Creator<DppPointModelsDto> CREATOR = new Creator<DppPointModelsDto>() {
		public DppPointModelsDto createFromParcel(Parcel src) {
			return new DppPointModelsDto(src);
		}
		public DppPointModelsDto[] newArray(int size) {
			return new DppPointModelsDto[size];
		}
	};
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		byte[] src = toBytes();
		dest.writeInt(src.length);
		dest.writeByteArray(src);
	}
}
