/*
 * Represents a touch gesture as a type, six raw parameter bytes and a list of touch points, and
 * converts it to and from a compact layout of 8 header bytes plus 5 bytes per point. parse reads
 * that layout, toBytes writes it, and the Parcelable form is the same array behind a length int.
 * The copy constructor clones the parameter bytes and each point, while getTouchPoints and
 * setTouchPoints share the list itself.
 */
package com.zennolor.asc.cse.lch.welleza.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DppTouchEvent implements Parcelable {

	/**
	 * Gesture kinds stored in the first byte; unlisted bytes decode to UNKNOWN.
	 */
	public enum GestureType {
		UNKNOWN((byte)0xff),
		NONE((byte)0x00),
		FLICK((byte)0x01),
		PINCH((byte)0x02);

		private byte code;

		private GestureType(byte code) {this.code = code;}
		public static GestureType fromCode(byte from) {
			for(GestureType gt : GestureType.values()) {
				if(from == gt.getCode()) {
					return gt;
				}
			}
			return UNKNOWN;
		}

		public byte getCode() {return code;}
	}
	/**
	 * Phase byte of each touch point; TOUCH_END is 0x00, so a zero-filled entry reads as an end.
	 */
	public enum TouchPhase {
		UNKNOWN((byte)0xff),
		TOUCH_START((byte)0x01),
		TOUCH_UPDATE((byte)0x02),
		TOUCH_END((byte)0x00);

		private byte code;

		private TouchPhase(byte code) {this.code = code;}
		public static TouchPhase fromCode(byte from) {
			for(TouchPhase tp : TouchPhase.values()) {
				if(from == tp.getCode()) {
					return tp;
				}
			}
			return UNKNOWN;
		}

		public byte getCode() {return code;}
	}

	/**
	 * Mutable point; equals compares the phase and both coordinates.
	 */
	public static class TouchPoint {
		public TouchPhase phase;
		public int posX, posY;

		public TouchPoint() {}
		public TouchPoint(TouchPhase phase, int posX, int posY) {
			this.phase = phase;
			this.posX = posX;
			this.posY = posY;
		}
		/**
		 * Deep copy.
		 */
		public TouchPoint(TouchPoint src) {
			phase = src.phase;
			posX = src.posX;
			posY = src.posY;
		}
		@Override
		public boolean equals(Object o) {
			if(o instanceof TouchPoint) {
				TouchPoint tp = (TouchPoint)o;
				return posX == tp.posX && posY == tp.posY && phase == tp.phase;
			}
			return false;
		}
		@Override
		public int hashCode() {
			// A constant keeps hashCode consistent with equals whatever the fields hold.
			return 41;
		}
		@Override
		public String toString() {
			return "(" + phase + "," + posX + "," + posY + ")";
		}
	}

	public DppTouchEvent() {};
	public DppTouchEvent(DppTouchEvent src) {		// copy constructor
		// gestureType is an enum and can be shared; the params are copied twice, once by the
		// getter and once into this object's own array.
		setGestureType(src.gestureType);
		setGestureParams(src.getGestureParams());
		List<TouchPoint> toSet = new ArrayList<TouchPoint>();
		for(TouchPoint tp : src.getTouchPoints()) {
			toSet.add(new TouchPoint(tp));
		}
		setTouchPoints(toSet);
	}
	/**
	 * The parse result is ignored, so on a rejected length gestureType and touchPoints stay null.
	 */
	public DppTouchEvent(Parcel src) {
		int len = src.readInt();
		byte[] d = new byte[len];
		src.readByteArray(d);
		parse(d);
	}

	/**
	 * バイト列を解析する。<br>
	 * タッチ数はバイト列の長さから求まる数を上限として読み出す。<br>
	 */
	public boolean parse(byte[] src) {
		// 8 header bytes plus 5 bytes per touch; for example, 18 bytes give 2 touches. An array
		// shorter than 8, for example length 3, is rejected.
		if(src.length < 8 || (src.length-8)%5 != 0) {			// gestureType=1 + gestureParams=6 + numTouches=1 = 8
			return false;
		}
		else {
			gestureType = GestureType.fromCode(src[0]);
			gestureParams[0] = src[1];
			gestureParams[1] = src[2];
			gestureParams[2] = src[3];
			gestureParams[3] = src[4];
			gestureParams[4] = src[5];
			gestureParams[5] = src[6];

			// With 18 bytes and a count byte of 1, only one point is read and the trailing 5 bytes
			// are ignored; a count byte of 0x80 or more is negative and reads none.
			int maxTouches = Math.min((int)src[7], (src.length-8)/5);		// バッファ長以上が指されても読み出さないようにする
			touchPoints = new ArrayList<TouchPoint>();
			for(int i = 0; i < maxTouches; i++) {
				TouchPhase tp = TouchPhase.fromCode(src[8+i*5+0]);
				// Coordinates are unsigned 16-bit big-endian: bytes 0x01 0x2C give 300.
				int px = ((src[8+i*5+1]&0xff)<<8) + (src[8+i*5+2]&0xff);
				int py = ((src[8+i*5+3]&0xff)<<8) + (src[8+i*5+4]&0xff);
				TouchPoint touch = new TouchPoint(tp, px, py);
				touchPoints.add(touch);
			}
			return true;
		}
	}
	public byte[] toBytes() {
		// Requires gestureType and touchPoints to be set; the default constructor leaves both
		// null.
		byte[] dst = new byte[8+5*touchPoints.size()];
		dst[0] = gestureType.getCode();
		dst[1] = gestureParams[0];
		dst[2] = gestureParams[1];
		dst[3] = gestureParams[2];
		dst[4] = gestureParams[3];
		dst[5] = gestureParams[4];
		dst[6] = gestureParams[5];
		// The count is stored in one byte.
		dst[7] = (byte)touchPoints.size();
		for(int i = 0; i < touchPoints.size(); i++) {
			int px = touchPoints.get(i).posX;
			int py = touchPoints.get(i).posY;
			dst[8+i*5+0] = touchPoints.get(i).phase.getCode();
			// Only the low 16 bits of each coordinate are written.
			dst[8+i*5+1] = (byte) ((px>>8) & 0xff);
			dst[8+i*5+2] = (byte) ((px>>0) & 0xff);
			dst[8+i*5+3] = (byte) ((py>>8) & 0xff);
			dst[8+i*5+4] = (byte) ((py>>0) & 0xff);
		}
		return dst;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns a copy, so callers cannot change this object's params through it.
	 */
	public byte[] getGestureParams() {
		byte[] copy = new byte[gestureParams.length];
		System.arraycopy(gestureParams, 0, copy, 0, copy.length);
		return copy;
	}
	/**
	 * gestureParamsの先頭4byteを上位byteからの16bit値2つとして返す。<br>
	 */
	public int[] getParamInts() {
		// Example: params 0x01 0x2C 0x00 0xC8 give x = 300 and y = 200.
		int x = ((gestureParams[0]&0xff)<<8) | (gestureParams[1]&0xff);
		int y = ((gestureParams[2]&0xff)<<8) | (gestureParams[3]&0xff);
		return new int[]{x, y};
	}

	public List<TouchPoint> getTouchPoints() {return touchPoints;}

	// setter
	public void setGestureType(GestureType src) {gestureType=src;};
	/**
	 * Copies at most 6 bytes; a shorter array overwrites only its prefix and leaves the remaining
	 * bytes unchanged.
	 */
	public void setGestureParams(byte[] src) {System.arraycopy(src, 0, gestureParams, 0, Math.min(src.length, gestureParams.length));}
	public void setTouchPoints(List<TouchPoint> src) {touchPoints = src;}

	// other
	@Override
	public String toString() {
		StringBuilder internal = new StringBuilder();
		// FLICK shows both 16-bit values, PINCH only the first, and other types show all six raw
		// signed bytes.
		if(gestureType==GestureType.FLICK) {
			int[] values = getParamInts();
			internal.append('(').append(gestureType).append(',').append(values[0]).append(',').append(values[1]).append(')');
		}
		else if(gestureType==GestureType.PINCH) {
			int[] values = getParamInts();
			internal.append('(').append(gestureType).append(',').append(values[0]).append(')');
		}
		else {
			if(gestureParams != null) {
				internal.append('{');
				for(byte b : gestureParams) {
					if(internal.length() > 1) {
						internal.append(',');
					}
					internal.append(String.valueOf(b));
				}
				internal.append('}');
			}
			else {
				internal.append("null");
			}
		}
		StringBuilder internal2 = new StringBuilder();
		if(touchPoints != null) {
			internal2.append('{');
			for(TouchPoint eachPoint : touchPoints) {
				if(internal2.length() > 1) {
					internal2.append(',');
				}
				internal2.append(String.valueOf(eachPoint));
			}
			internal2.append('}');
		}
		else {
			internal2.append("null");
		}
		return this.getClass().getSimpleName() + "(" + gestureType + "," + internal + "," + internal2 + ")";
	}

	/**
	 * ジェスチャタイプ(1byte)
	 * ジェスチャ引数(6byte)
	 * タッチ数(1byte)
	 * タッチ情報(タッチ数分)
	 * 　タッチフェーズ(1byte)
	 * 　位置座標横(2byte)		上位byteから
	 * 　位置座標縦(2byte)		上位byteから
	 */
	private GestureType gestureType;
	/**
	 * Always 6 bytes; no method replaces the array, so its length never changes.
	 */
	private byte[] gestureParams = new byte[6];
	/**
	 * Null until parse or setTouchPoints runs.
	 */
	private List<TouchPoint> touchPoints;

	// implements Parcelable
	public static final Parcelable.Creator<DppTouchEvent> CREATOR = new Parcelable.Creator<DppTouchEvent>() {
		public DppTouchEvent createFromParcel(Parcel src) {return new DppTouchEvent(src);}
		public DppTouchEvent[] newArray(int size) {return new DppTouchEvent[size];}
	};
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		byte[] d = toBytes();
		dest.writeInt(d.length);
		dest.writeByteArray(d);
	}

}
