/*
 * Converts between Java values and the byte layouts of fixed-size binary records: integers in
 * little- and big-endian form, angles counted in 1/2048 arc-seconds, and text as zero-padded SJIS.
 * The coordinate methods move points between the WGS84 and Bessel ellipsoids by passing through
 * geocentric Cartesian coordinates with fixed offsets, and the record methods build on them. Each
 * writeX method lays a model out at a caller-given offset in a caller-owned array, and a matching
 * readX method recovers it from the same offsets. All SJIS encoding shares one encoder guarded by
 * a static lock.
 */
package app.common.support;

import com.zennolor.asc.cse.lch.welleza.dto.DppPointModel;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.DppPointModelForVoiceInteraction;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.NaviRouteInfo;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.PersonModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * バイト配列と数値・座標・SJIS文字列の相互変換ユーティリティ
 */
public class ByteArrayUtil {

	/**
	 * Created lazily by getSjisEncoder and used only while holding lock,
	 * because a CharsetEncoder keeps state between calls and cannot serve two encodes at once.
	 */
	private static CharsetEncoder sjisEncoder;

	/**
	 * Entry i is the byte that normalizeDigits writes for the digit character i; the wrapper is
	 * unmodifiable so callers cannot change the mapping.
	 */
	public static final List<Byte> digitBytes = Collections.unmodifiableList(new ArrayList<Byte>(){
	{
		this.add((byte)48);
		this.add((byte)49);
		this.add((byte)50);
		this.add((byte)51);
		this.add((byte)52);
		this.add((byte)53);
		this.add((byte)54);
		this.add((byte)55);
		this.add((byte)56);
		this.add((byte)57);
	}});

	/**
	 * Monitor for encodeSjisFixed, serialising every use of the shared sjisEncoder.
	 */
	private static final Object lock = new Object();

	////////////////////////////////////////////////////
	// プリミティブ値の計算系メソッド
	////////////////////////////////////////////////////

	/** int値をビッグエンディアンのバイト配列化 */
	public static byte[] intToBigEndianBytes(int value) {
		// Most significant byte first: 0x12345678 gives 12 34 56 78.
		byte[] data = new byte[4];
		data[0] = (byte) (value >>> 24);
		data[1] = (byte) (value >>> 16);
		data[2] = (byte) (value >>> 8);
		data[3] = (byte) value;
		return data;
	}

	/** 2バイト数値をリトルエンディアンで格納 */
	public static void writeUnsignedShortLE(int value, byte[] values, int idx) {
		// Only the low 16 bits of value are stored, low byte first, and values must have room for
		// idx and idx+1: 0x1234 at idx 0 gives 34 12.
		values[idx+0] = (byte) value;
		values[idx+1] = (byte) (value >>> 8);
	}

	/** 2バイト数値をビッグエンディアンで格納 */
	public static void writeUnsignedShortBE(int value, byte[] values, int idx) {
		// Same two bytes as writeUnsignedShortLE but swapped: 0x1234 gives 12 34.
		values[idx+1] = (byte) value;
		values[idx+0] = (byte) (value >>> 8);
	}

	/** 4バイト数値をリトルエンディアンで格納 */
	public static void writeIntLittleEndian(int value, byte[] values, int idx) {
		// Stores low byte first, so 0x12345678 becomes 78 56 34 12; readIntLittleEndian reverses
		// this.
		values[idx+0] = (byte) value;
		values[idx+1] = (byte) (value >>> 8);
		values[idx+2] = (byte) (value >>> 16);
		values[idx+3] = (byte) (value >>> 24);
	}

	/** int値を指定のバイト数でリトルエンディアンのバイト配列にする */
	public static byte[] writeShortValue(int value, int byteRange) {
		// Reversing the big-endian bytes gives little-endian order, and keeping the first
		// byteRange keeps the low bytes: 0x1234 with byteRange 2 goes [0,0,0x12,0x34] to
		// [0x34,0x12,0,0] to 34 12. A byteRange above 4 runs past the four-byte array.
		return ByteArrayUtil.copyRange(
				reverseBytes(intToBigEndianBytes(value)), 0, byteRange
				);
	}

	/** 16進数文字列をバイナリに戻す（下位バイトが先頭） */
	public static byte[] hexToBytes(String hex) {
		// An odd digit count gets a leading zero so every byte has two hex digits: "12c" becomes
		// "012c".
		if (hex.length() % 2 == 1) {
			hex = "0" + hex;
		}
		char[] chars = hex.toCharArray();
		int length = chars.length / 2;
		byte[] bytes = new byte[length];

		// Pairs are read from the left but stored from the end, so the last pair lands in byte 0:
		// "012c" gives [0x2c, 0x01], the little-endian form of 300.
		for (int m = 0; m < length; m++) {
			int hi = Character.digit(chars[m * 2], 16);
			int lo = Character.digit(chars[(m * 2) + 1], 16);
			int dec = (hi << 4) | lo;
			// Moves 128..255 onto the signed byte range -128..-1 before the cast.
			if (dec > 127) { dec -= 256; }
			bytes[length - m-1] = (byte) dec;
		}
		return bytes;
	}

	/** バイト配列を指定の範囲でコピー */
	public static byte[] copyRange(byte[] array, int from, int to) {
		// to is exclusive, so the copy holds to - from bytes; a to smaller than from gives a
		// negative size and throws.
		int newLength = to - from;
		byte[] copy = new byte[newLength];
		int offset = 0;
		for (int i = from; i < to; i++) {
			copy[offset] = array[i];
			offset++;
		}
		return copy;
	}

	/** バイト配列の逆順配列を作成 */
	public static byte[] reverseBytes(byte[] array) {
		byte[] reverse = new byte[array.length];
		int offset = 0;
		for (int i = array.length-1; i >= 0; i--) {
			reverse[offset] = array[i];
			offset++;
		}
		return reverse;
	}

	/** 数値をリトルエンディアンのバイト配列で返す（上位の0バイトは省く） */
	public static byte[] longToHexBytes(int intValue) {
		// putLong sign-extends the int, so a negative value yields sixteen hex digits and eight
		// bytes, while a non-negative one yields only its significant digits: 300 gives "12c" and
		// two bytes, and 0 gives "0" and a single zero byte.
		ByteBuffer buff = ByteBuffer.allocate(Long.SIZE/Byte.SIZE);
		buff.order(ByteOrder.BIG_ENDIAN);
		buff.putLong(intValue);
		long code = buff.getLong(0);
		return hexToBytes(Long.toHexString(code));
	}

	/** int値を最大4バイトのリトルエンディアンのバイト配列で返す */
	public static byte[] intToFourBytes(int intValue) {
		// Non-negative input gives one to four bytes; negative input comes back from
		// longToHexBytes as eight bytes and is cut below.
		byte[] tmp = longToHexBytes(intValue);

		if (4 < tmp.length) {
			// 4バイトを超える場合は、下位4バイトだけを抽出する
			byte[] trimmed = new byte[]{0,0,0,0};
			// The bytes are little-endian, so the first four are the low 32 bits, which for a
			// sign-extended negative int are its own two's-complement bytes: -1 gives ff ff ff ff.
			for (int i=0;i<4;i++) {
				trimmed[i] = tmp[i];
			}
			return trimmed;
		} else {
			return tmp;
		}
	}

	/** バイト配列を16進数文字列にする */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking turns the signed byte into 0..255 so negative bytes print as two digits, and
			// values under 16 get a leading zero: [0x0a, -1] gives "0aff".
			int v = b & 0xff;
			if (v < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}


	////////////////////////////////////////////////////
	// 座標変換
	////////////////////////////////////////////////////

	/**
	 * ドット秒（2^(-11)秒単位）→緯度経度
	 * @param dec
	 */
	public static double toDegrees(int dec) {
		// Divides by 3600 and by 2048 to turn a count of 1/2048 arc-seconds into degrees:
		// 258,048,000 gives 35.0.
		return dec * 1.0 / 60.0 / 60.0 / Math.pow(2, 11);
	}

	/**
	 * 度→ドット秒（2^(-11)秒単位）
	 * @param degree
	 */
	public static int toCompactAngle(double degree) {
		// Inverse of toDegrees; the cast truncates toward zero. 35.0 degrees gives 35*3600*2048 =
		// 258,048,000, and 180 degrees gives 1,327,104,000, still inside int range.
		return (int) (degree * 60.0 * 60.0 * Math.pow(2, 11));
	}

	/**
	 * GPS(世界測地系)→日本測地系
	 */
	public static Point3D wgs84ToTokyo(double lat, double lon, double height) {
		// Geodetic WGS84 goes to geocentric XYZ, then geocentricToGeodeticBessel adds its fixed
		// offsets and solves back to latitude, longitude and height on the Bessel ellipsoid.
		Point3D cart = toGeocentricWgs84(lat, lon, height);
		return geocentricToGeodeticBessel(cart.getX(), cart.getY(), cart.getZ());
	}

	/**
	 * 日本測地系→GPS(世界測地系)
	 */
	public static Point3D tokyoToWgs84(double lat, double lon, double height) {
		// Mirror of wgs84ToTokyo: geocentricToGeodeticWgs84 subtracts the same offsets the Bessel
		// method adds, so the two paths undo each other up to the accuracy of the iteration.
		Point3D cart = toGeocentricBessel(lat, lon, height);
		return geocentricToGeodeticWgs84(cart.getX(), cart.getY(), cart.getZ());
	}

	/**
	 * 球面座標系→直行座標系（世界測地系）
	 * @param lat
	 * @param lon
	 * @param height
	 */
	public static Point3D toGeocentricWgs84(double lat, double lon, double height) {
		Point3D tmp = new Point3D();

		// 第一離心率の二乗(世界測地系)
		double fEccentricityPow2 = 0.0066943799901413165;

		// 長半径(世界測地系)
		double fMajorAxis = 6378137.0;

		// Degrees to radians with a literal pi; every conversion method here uses the same literal
		// in both directions.
		lat = lat*3.1415926535898 / 180.0;
		lon = lon*3.1415926535898 / 180.0;

		// N is the prime-vertical radius of curvature, a / sqrt(1 - e² sin² lat); at the equator
		// it equals the major axis.
		final double N =
				fMajorAxis
				/ Math.sqrt(1.0 - fEccentricityPow2*(Math.sin(lat)*Math.sin(lat)))
				;
		double nh = N + height;

		tmp.setX(Math.cos(lat)*nh*Math.cos(lon));
		tmp.setY(nh*Math.cos(lat)*Math.sin(lon));
		// The Z factor is one minus the squared eccentricity, the same value
		// geocentricToGeodeticWgs84 names fOneMinusEccentricityPow2.
		tmp.setZ((0.9933056200098587*N + height)*Math.sin(lat));

		return tmp;
	}


	/**
	 * 球面座標系→直行座標系（ベッセル楕円体）
	 * @param lat
	 * @param lon
	 * @param height
	 */
	public static Point3D toGeocentricBessel(double lat, double lon, double height) {
		Point3D tmp = new Point3D();

		// 第一離心率の二乗（ベッセル楕円体）
		double fEccentricityPow2 = 0.006674372227347433;

		// 長半径（ベッセル楕円体）
		double fMajorAxis = 6377397.155;

		lat = lat*3.1415926535898 / 180.0;
		lon = lon*3.1415926535898 / 180.0;

		final double N =
				fMajorAxis
				/ Math.sqrt(1.0 - fEccentricityPow2*(Math.sin(lat)*Math.sin(lat)))
				;
		double nh = N + height;

		tmp.setX(Math.cos(lat)*nh*Math.cos(lon));
		tmp.setY(nh*Math.cos(lat)*Math.sin(lon));
		// The Z factor is one minus the Bessel squared eccentricity, matching
		// fOneMinusEccentricityPow2 in geocentricToGeodeticBessel.
		tmp.setZ((0.9933256277726525*N + height)*Math.sin(lat));

		return tmp;
	}

	/**
	 * 直行座標系→球面座標系（世界測地系）
	 * @param x
	 * @param y
	 * @param z
	 */
	public static Point3D geocentricToGeodeticWgs84(double x, double y, double z) {
		Point3D tmp = new Point3D();

		// 第一離心率の二乗(世界測地系)
		double fEccentricityPow2 = 0.0066943799901413165;
		double fOneMinusEccentricityPow2 = 0.9933056200098587;

		// 長半径(世界測地系)
		double fMajorAxis = 6378137.0;

		// 変化量(日本測地系から戻す)
		x -= 146.43;
		y -= -507.89;
		z -= -681.46;

		// p is the distance from the polar axis, measured after the offsets have been removed.
		double p = Math.sqrt(x*x + y*y);

		double t;
		// Starting guess for the sine of latitude, 0.25 when p exceeds z and 0.75 otherwise; U is
		// the radius of curvature for that guess.
		if (p > z) {
			t = 0.25;
		} else {
			t = 0.75;
		}

		double U = fMajorAxis / Math.sqrt(1.0 - fEccentricityPow2*t*t);

		// Longitude comes from atan of the absolute ratio and is then moved into its quadrant:
		// negative x reflects it past 90 degrees and negative y makes it negative, giving
		// -180..180. x of 0 gives 90 degrees; x and y both 0 give NaN.
		double g = Math.atan(Math.abs(y)/Math.abs(x));
		double dLat = 0.0;

		if (x < 0) { g = 3.1415926535898 - g; }
		if (y < 0) { g = 0 - g; }

		double h = 0;
		// Three fixed passes refine latitude, radius U and height h together, with no convergence
		// test. While p exceeds z, h comes from p / cos(lat), otherwise from z / sin(lat), so
		// points near the north pole avoid dividing by a cosine close to zero.
		for (int i = 3; 0 < i; i--) {
			dLat = Math.atan( (U+h)*z / ((U*fOneMinusEccentricityPow2+h)*p) );
			t = Math.sin(dLat);
			U = fMajorAxis / Math.sqrt(1.0 - fEccentricityPow2*t*t);

			if (p > z) {
				h = ( p / Math.cos(dLat) ) - U;
			} else {
				h = ( z / t ) - fOneMinusEccentricityPow2*U;
			}
		}
		// The returned Point3D carries latitude in X and longitude in Y, both in degrees, and
		// ellipsoidal height in Z.
		tmp.setX(dLat * 180.0 / 3.1415926535898);
		tmp.setY(g * 180.0 / 3.1415926535898);
		tmp.setZ(h);

		return tmp;
	}

	/**
	 * 直行座標系→球面座標系（ベッセル楕円体）
	 * @param x
	 * @param y
	 * @param z
	 */
	public static Point3D geocentricToGeodeticBessel(double x, double y, double z) {
		Point3D tmp = new Point3D();

		// 第一離心率の二乗（ベッセル楕円体）
		double fEccentricityPow2 = 0.006674372227347433;
		double fOneMinusEccentricityPow2 = 0.9933256277726525;

		// 長半径（ベッセル楕円体）
		double fMajorAxis = 6377397.155;

		// 変化量(日本から見た変化量)
		x += 146.43;
		y += -507.89;
		z += -681.46;

		// Same iteration as geocentricToGeodeticWgs84 but with Bessel constants, after adding the
		// offsets that the WGS84 version subtracts.
		double p = Math.sqrt(x*x + y*y);

		double t;
		if (p > z) {
			t = 0.25;
		} else {
			t = 0.75;
		}

		double U = fMajorAxis / Math.sqrt(1.0 - fEccentricityPow2*t*t);

		double g = Math.atan(Math.abs(y)/Math.abs(x));
		double dLat = 0.0;

		if (x < 0) { g = 3.1415926535898 - g; }
		if (y < 0) { g = 0 - g; }

		double h = 0;
		for (int i = 3; 0 < i; i--) {
			dLat = Math.atan( (U+h)*z / ((U*fOneMinusEccentricityPow2+h)*p) );
			t = Math.sin(dLat);
			U = fMajorAxis / Math.sqrt(1.0 - fEccentricityPow2*t*t);

			if (p > z) {
				h = ( p / Math.cos(dLat) ) - U;
			} else {
				h = ( z / t ) - fOneMinusEccentricityPow2*U;
			}
		}

		tmp.setX(dLat * 180.0 / 3.1415926535898);
		tmp.setY(g * 180.0 / 3.1415926535898);
		tmp.setZ(h);

		return tmp;
	}


	////////////////////////////////////////////////
	// 文字列操作系メソッド
	////////////////////////////////////////////////

	/**
	 * 数字だけを取り出して12バイトの文字列にする
	 */
	public static String normalizeDigits(String phoneCode) {
		// The buffer is always 12 bytes, so unused slots stay zero and the returned string is
		// padded with NUL characters; a null input yields twelve of them.
		byte[] newPhoneCode = new byte[12];
		if (phoneCode != null) {
			int offset = 0;
			// Non-digit characters are skipped and the thirteenth digit onward is dropped:
			// "03-1234-5678" gives the ten digits 0312345678 followed by two zeros.
			for (int i=0; i < phoneCode.length(); i++) {
				if (offset >= 12) break;
				if (phoneCode.charAt(i) == '0') {
					newPhoneCode[offset] = digitBytes.get(0);
					offset++;
				} else if (phoneCode.charAt(i) == '1') {
					newPhoneCode[offset] = digitBytes.get(1);
					offset++;
				} else if (phoneCode.charAt(i) == '2') {
					newPhoneCode[offset] = digitBytes.get(2);
					offset++;
				} else if (phoneCode.charAt(i) == '3') {
					newPhoneCode[offset] = digitBytes.get(3);
					offset++;
				} else if (phoneCode.charAt(i) == '4') {
					newPhoneCode[offset] = digitBytes.get(4);
					offset++;
				} else if (phoneCode.charAt(i) == '5') {
					newPhoneCode[offset] = digitBytes.get(5);
					offset++;
				} else if (phoneCode.charAt(i) == '6') {
					newPhoneCode[offset] = digitBytes.get(6);
					offset++;
				} else if (phoneCode.charAt(i) == '7') {
					newPhoneCode[offset] = digitBytes.get(7);
					offset++;
				} else if (phoneCode.charAt(i) == '8') {
					newPhoneCode[offset] = digitBytes.get(8);
					offset++;
				} else if (phoneCode.charAt(i) == '9') {
					newPhoneCode[offset] = digitBytes.get(9);
					offset++;
				}
			}
		}
		try {
			// Null is returned only when UTF-8 decoding throws UnsupportedEncodingException.
			return new String(newPhoneCode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 4バイト数値の読取
	 * リトルエンディアン用
	 */
	public static int readIntLittleEndian(byte[] data, int offset) {
		// The lower three bytes are masked because a byte is sign-extended when promoted; the top
		// byte needs no mask since shifting by 24 pushes those extra bits out. Bytes 01 00 00 80
		// give 0x80000001, a negative int.
		return (data[offset+3] << 24)
			+ ((data[offset+2] << 16) & 0x00ff0000)
			+ ((data[offset+1] << 8) & 0x0000ff00)
			+ ((data[offset+0]) & 0x000000ff)
			;
	}
	/**
	 * 2バイト数値の読取
	 * ビッグエンディアン用
	 */
	public static int readUnsignedShortBE(byte[] data, int offset) {
		// Masking keeps the result unsigned in 0..65535: ff fe gives 65534.
		return ((data[offset+0] & 0xff) << 8) + (data[offset+1] & 0xff);
	}
	/**
	 * 2バイト数値の読取
	 * リトルエンディアン用
	 */
	public static int readUnsignedShortLE(byte[] data, int offset) {
		// Low byte first: 34 12 gives 0x1234, and ff ff gives 65535.
		return ((data[offset+1] & 0xff) << 8) + (data[offset+0] & 0xff);
	}

	/**
	 * バイト配列から可変長数を取得（2バイトまたは4バイト、リトルエンディアン）
	 * @param timestamp
	 */
	public static int readVariableInt(byte[] data) {
		int value = 0;
		// Exactly two bytes are read as an unsigned 16-bit value; any other length is read as four
		// bytes, so shorter arrays throw and bytes past the fourth are ignored. A four-byte value
		// with the top bit set comes out negative.
		if (data.length == 2) {
			value = (data[1] & 0xff) << 8;
			value += data[0] & 0xff;
		} else  {
			value = (data[3] & 0xff) << 24;
			value += (data[2] & 0xff) << 16;
			value += (data[1] & 0xff) << 8;
			value += data[0] & 0xff;
		}
		return value;
	}

	/** 終端の0を残せるように切り詰めてからSJISで指定バイト数の配列にする */
	public static byte[] encodeSjisTruncated(String text, int bytes) {
		// Truncating to one byte less than the field keeps the last byte zero, so readers scanning
		// for a zero find the end: a 36-byte field holds at most 35 text bytes. The truncation
		// removes whole characters.
		return encodeSjisFixed(truncateToSjisBytes(text, bytes - 1), bytes);
	}
	/**
	 * 文字列をSJISで指定バイト数の配列に書き込む。
	 * 入りきらない文字で打ち切り、SJISにできない文字は'?'（全角マイナスは'-'）にする
	 * @param text
	 * @param bytes
	 */
	public static byte[] encodeSjisFixed(String text, int bytes) {
		// 結果バッファ
		byte[] ret = new byte[bytes];
		// The whole encode runs under lock so no other thread touches the shared encoder's state
		// between characters.
		synchronized (lock) {
			// Null text gives an all-zero field.
			if (text == null) {
				return ret;
			}

			// Characters are encoded one at a time through a one-char input and a two-byte output,
			// so bb's position tells how many bytes each character produced.
			char[] cs = new char[1];
			byte[] bs = new byte[2];
			CharsetEncoder encoder = getSjisEncoder();
			CharBuffer cb = CharBuffer.wrap(cs);
			ByteBuffer bb = ByteBuffer.wrap(bs);
			int offset = 0;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);

				try {
					if (encoder.canEncode(c)) {
						cs[0] = c;
						encoder.encode(cb, bb, true);
						int position = bb.position();
						// A character is written only if all its bytes fit; a two-byte character
						// whose second byte would fall past the end stops the loop, so the field
						// never holds half a character. Bytes not written stay zero.
						if (position == 1) {
							if (offset >= bytes) {
								break;
							}
							ret[offset] = bs[0];
							offset++;
						} else if (position == 2) {
							if (offset + 1 >= bytes) {
								break;
							}
							ret[offset] = bs[0];
							offset++;
							ret[offset] = bs[1];
							offset++;
						}
						// Resets both buffers so the next character starts again at position zero.
						cb.clear();
						bb.clear();
					} else if (c == '\u2212') { // 全角マイナスは半角マイナス記号にする
						if (offset >= bytes) {
							break;
						}
						ret[offset] = (byte)'-';
						offset++;
					} else {
						if (offset >= bytes) {
							break;
						}
						ret[offset] = (byte)'?';
						offset++;
					}
				} catch (IllegalStateException e) {
					// エンコーダの状態を戻して同じ文字をやり直す
					try {
						// After encode(cb, bb, true) the encoder is finished but unflushed, which
						// can make its next call throw IllegalStateException; flushing completes
						// that step so the retried character can go through, and a second failure
						// writes '?' instead.
						encoder.flush(bb);
						i--;
						continue;
					} catch (IllegalStateException e2) {
						if (offset >= bytes) {
							// スペース不足
							break;
						}
						ret[offset] = (byte)'?';
						offset++;
					}
				}
			}
		}
		return ret;
	}
	private static CharsetEncoder getSjisEncoder() {
		// The lazy creation itself is unsynchronised; it is reached only from
		// inside encodeSjisFixed's lock.
		if (sjisEncoder == null) {
			sjisEncoder = Charset.forName("SJIS").newEncoder();
		}
		return sjisEncoder;
	}
	/**
	 * String配列を文字列にするヘルパーメソッド
	 *
	 * @param input
	 */
	public static String joinList(List<String> input) {
		// A null list gives the text "null"; an empty list gives "{}".
		if (input == null) return "null";
		StringBuilder sb = new StringBuilder();
		sb.append('{');

		for (String v : input) {
			// A comma goes in once the builder holds more than the opening brace, so ["a","b"]
			// gives {a,b}; null elements appear as null.
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(v);
		}
		sb.append('}');
		return sb.toString();
	}

	/**
	 * 0〜255の値をバイトにする（範囲外は0）
	 */
	public static byte unsignedToByte(int unsigned) {
		// Values outside 0..255 become 0. Inside the range intToFourBytes returns the low byte
		// first, so 200 gives byte -56 and 0 gives 0.
		if (unsigned < 0 || 255 < unsigned) {
			return 0;
		} else {
			byte[] fourBytes = intToFourBytes(unsigned);
			if (fourBytes != null) {
				return fourBytes[0];
			} else {
				return 0;
			}
		}
	}
	public static boolean[] unpackBits(byte value) {
		// Index i is bit i, least significant first: 5 gives true, false, true, then false for the
		// rest; packBits is the inverse.
		return new boolean[] {
				(value & 1) != 0,
				(value & 2) != 0,
				(value & 4) != 0,
				(value & 8) != 0,
				(value & 16) != 0,
				(value & 32) != 0,
				(value & 64) != 0,
				(value & 128) != 0
				};
	}

	/**
	 * 0で埋めた指定長のバッファを経由してコピー
	 */
	public static void copyPadded(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
		// A length of one copies src[0] directly and ignores srcPos.
		if (length <= 0) {
			return;
		}
		if (length == 1) {
			dst[dstPos] = src[0];
			return;
		}
		// src is copied into a zero-filled buffer of exactly length bytes, so a shorter source is
		// padded: src [1, 2] with length 4 writes 1, 2, 0, 0 into dst. A source longer than length
		// throws.
		byte[] buff = new byte[length];
		for (int i=0; i < length; i++) {
			buff[i] = 0x0;
		}
		for (int i=0; i < src.length; i++) {
			buff[i] = src[i];
		}
		System.arraycopy(buff, srcPos, dst, dstPos, length);
	}

	/**
	 * SJISでのバイト数が指定以内になるよう文字単位で文字列を切り詰める
	 * @param str
	 * @param nature
	 */
	public static String truncateToSjisBytes(String str, int maxBytes) {
		// Strings already within maxBytes bytes are returned unchanged, and so is null, since
		// sjisByteLength counts it as 0.
		if (sjisByteLength(str) > maxBytes) {
			String s = "";
			int i = 0;
			// Grows the prefix one character at a time and keeps the longest one still within
			// maxBytes bytes: "あいう" (six SJIS bytes) with maxBytes 3 stops at "あい" (four bytes) and
			// returns "あ". Each step re-encodes the prefix, so the cost grows with the square of
			// the length.
			while (i < str.length()) {
				if (sjisByteLength(str.substring(0, i)) > maxBytes) {
					break;
				}
				s = str.substring(0, i);
				i++;
			}
			return s;
		} else {
			return str;
		}
	}

	/**
	 * SJISで書き込んだときのバイト数
	 * @param text
	 */
	public static int sjisByteLength(String text) {
		if (text == null) return 0;

		int n = 0;
		try {
			// getBytes only sizes the field; the count comes from encodeSjisFixed so it matches
			// what that method writes, with unmappable characters counted as their one-byte
			// replacement. A getBytes failure leaves n at 0 and the result 0.
			n = text.getBytes("SJIS").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] bytes = encodeSjisFixed(text, n);
		int len = 0;
		// Counting stops at the first zero byte, so an embedded NUL ends the length:
		// normalizeDigits output with trailing NULs counts only its digits.
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == 0) break;
			len++;
		}
		return len;
	}
	/**
	 * フラグ配列を1バイトにまとめる（先頭が最下位ビット）
	 * @param bits
	 */
	public static byte packBits(boolean... bits) {
		byte value = 0;
		for (int i = 0; i < bits.length; i++) {
			// Flag i sets bit i: packBits(true, false, true) gives 5. Flags past the eighth are
			// lost when the result narrows to a byte.
			value |= bits[i] ? (1 << i) : 0;
		}
		return value;
	}

	////////////////////////////////////////////////////
	// バイト配列読み書き系メソッド
	////////////////////////////////////////////////////

	/**
	 * \0で終わるCString（Cの文字列）を読取
	 * @param name
	 */
	public static String readCString(byte[] name) {
		// Stops at the first zero or the array end and decodes as UTF-8, unlike the record
		// readers, which use SJIS.
		int i = 0;
		while (i < name.length) {
			if (name[i] == 0) break;
			i++;
		}
		try {
			return new String(name, 0, i, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 固定長の領域から文字列を読取
	 * @param is
	 * @param length
	 * @throws IOException
	 */
	public static String readFixedString(InputStream is, int length)
		throws IOException {
			int len;
			byte[] buffer = new byte[length];
			// Reads until the whole field is in, so the next field starts after it; the slots left
			// by an early end of stream stay zero. End of stream at once gives an empty string.
			len = is.read(buffer);
			if (len < 0) return "";
			int n = len;
			while (n > 0 && len < length) {
				n = is.read(buffer, len, length - len);
				len += Math.max(n, 0);
			}
			return readCString(buffer);
		}

	/**
	 * 一個先頭にカウンタがある文字列を読取
	 * @param stream
	 * @throws IOException
	 */
	public static String readLengthPrefixedString(InputStream stream) throws IOException {
		// The first byte is the count, 0..255, which includes the terminating zero that
		// writeLengthPrefixedBytes adds; end of stream gives an empty string.
		int len = stream.read();
		if (len < 0) return "";
		return readFixedString(stream, len);
	}

	/**
	 * 固定長の領域にバイト列を書き込み、残りを0で埋める（最後の1バイトは必ず0）
	 * @throws IOException
	 */
	public static void writeFixedBytes(OutputStream stream, byte[] data, int length) throws IOException {
		// At most length - 1 data bytes go out, then zeros until exactly length bytes are written:
		// 3 data bytes with length 8 write the 3 bytes and 5 zeros.
		int len = Math.min(data.length, length - 1);
		stream.write(data, 0, len);
		for (; len < length; len++) {
			stream.write(0);
		}
	}

	/**
	 * 先頭にカウンタを付け、終端に0を付けてバイト列を書き込む
	 * @throws IOException
	 */
	public static void writeLengthPrefixedBytes(OutputStream stream, byte[] data) throws IOException {
		// Data is capped at 254 bytes so the count, which includes the trailing zero, fits in one
		// byte: 10 data bytes write 11, the 10 bytes, then 0.
		int len = Math.min(data.length, 254);
		stream.write(len + 1);
		stream.write(data, 0, len);
		stream.write(0);
	}

	/**
	 * 地点データをバイト配列に書き込む（日本測地系の座標が無ければ変換して設定する）
	 */
	public static void writePointBlock(DppPointModelForVoiceInteraction params, byte[] values, int i) {
		byte[] lat;
		byte[] lon;
		// Stored Japanese-datum angles are used when both are set; otherwise the WGS84 values held
		// in sequence and level, in millionths of a degree, are converted and cached back onto
		// params, so this call changes the model. 35000000 and 139000000 mean 35.0 and 139.0
		// degrees.
		if (params.getRating() != null && params.getDistance() != null) {
			lat = intToFourBytes(params.getRating());
			lon = intToFourBytes(params.getDistance());
		} else {
			Point3D coordinate = wgs84ToTokyo(params.getSequence()/1e6d, params.getLevel()/1e6d, 0);
			int rating = toCompactAngle(coordinate.getX());
			int distance = toCompactAngle(coordinate.getY());
			lat = intToFourBytes(rating);
			lon = intToFourBytes(distance);
			params.setRating(rating);
			params.setDistance(distance);
		}

		// Text fields keep a zero in their last byte; the phone is first reduced to at most twelve
		// digits.
		byte[] name = encodeSjisTruncated(params.getName(), 36);
		byte[] address = encodeSjisTruncated(params.getAddress(), 36);
		byte[] phone = encodeSjisTruncated(normalizeDigits(params.getPhone()), 13);
		int pitch = params.getPitch();
		int count = params.getCount();

		// Layout, 100 bytes from i: latitude 0-3, longitude 4-7, name 8-43, address 44-79, phone
		// 80-92, zeros 93-95, pitch 96, count 97, zeros 98-99; readFullPointWithCode reads the
		// same offsets. Coordinates copy only as many bytes as intToFourBytes returned.
		System.arraycopy(lat   , 0, values, i, lat.length);
		System.arraycopy(lon   , 0, values, i+4, lon.length);
		System.arraycopy(name       , 0, values, i+8, name.length);
		System.arraycopy(address    , 0, values, i+8+36, address.length);
		System.arraycopy(phone      , 0, values, i+8+72, phone.length);
		System.arraycopy(new byte[]{0, 0, 0}, 0, values, i+8+85, 3);
		// Only the low eight bits of pitch and count are kept.
		values[i+8+88] = (byte) pitch;
		values[i+8+89] = (byte) count;
		System.arraycopy(new byte[]{0, 0}, 0, values, i+8+90, 2);
	}
	/**
	 * 2地点分の座標を持つ地点データをバイト配列に書き込む（日本測地系の座標が無ければ変換して設定する）
	 */
	public static void writeFullRecord(DppPointModelForVoiceInteraction params, byte[] values, int i) {
		byte[] lat;
		byte[] lon;
		if (params.getRating() != null && params.getDistance() != null) {
			lat = intToFourBytes(params.getRating());
			lon = intToFourBytes(params.getDistance());
		} else {
			Point3D coordinate = wgs84ToTokyo(params.getSequence()/1e6d, params.getLevel()/1e6d, 0);
			int rating = toCompactAngle(coordinate.getX());
			int distance = toCompactAngle(coordinate.getY());
			lat = intToFourBytes(rating);
			lon = intToFourBytes(distance);
			params.setRating(rating);
			params.setDistance(distance);
		}
		byte[] latInclined;
		byte[] lonInclined;
		// The second point uses latitude and longitude from the model and caches its converted
		// angles in category and bearing.
		if (params.getCategory() != null && params.getBearing() != null) {
			latInclined = intToFourBytes(params.getCategory());
			lonInclined = intToFourBytes(params.getBearing());
		} else {
			Point3D coordinate = wgs84ToTokyo(params.getLatitude()/1e6d, params.getLongitude()/1e6d, 0);
			int category = toCompactAngle(coordinate.getX());
			int bearing = toCompactAngle(coordinate.getY());
			latInclined = intToFourBytes(category);
			lonInclined = intToFourBytes(bearing);
			params.setCategory(category);
			params.setBearing(bearing);
		}

		byte[] name = encodeSjisTruncated(params.getName(), 36);
		byte[] address = encodeSjisTruncated(params.getAddress(), 36);
		byte[] phone = encodeSjisTruncated(normalizeDigits(params.getPhone()), 13);

		int accuracy = params.getAccuracy();
		int pitch = params.getPitch();
		int count = params.getCount();

		// Layout, 108 bytes from i: first point 0-7, second point 8-15, name 16-51, address 52-87,
		// phone 88-100, zeros 101-103, accuracy 104, pitch 105, count 106, zero 107;
		// readExtendedPoint reads it back.
		System.arraycopy(lat           ,       0, values, i, lat.length);
		System.arraycopy(lon           ,       0, values, i+4, lon.length);
		System.arraycopy(latInclined   ,       0, values, i+8,   latInclined.length);
		System.arraycopy(lonInclined   ,       0, values, i+12,   lonInclined.length);
		System.arraycopy(name          ,       0, values, i+16, name.length);
		System.arraycopy(address       ,       0, values, i+52, address.length);
		System.arraycopy(phone         ,       0, values, i+88, phone.length);
		System.arraycopy(new byte[]{0, 0, 0},  0, values, i+101, 3);
		values[i+104] = (byte) accuracy;
		values[i+105] = (byte) pitch;
		values[i+106] = (byte) count;
		System.arraycopy(new byte[]{0},  0, values, i+107, 1);
	}
	/**
	 * 2地点分の座標を持つ地点データを短い形式でバイト配列に書き込む（日本測地系の座標が無ければ変換して設定する）
	 */
	public static void writeShortRecord(DppPointModelForVoiceInteraction params, byte[] values, int i) {
		byte[] lat;
		byte[] lon;
		if (params.getRating() != null && params.getDistance() != null) {
			lat = intToFourBytes(params.getRating());
			lon = intToFourBytes(params.getDistance());
		} else {
			Point3D coordinate = wgs84ToTokyo(params.getSequence()/1e6d, params.getLevel()/1e6d, 0);
			int rating = toCompactAngle(coordinate.getX());
			int distance = toCompactAngle(coordinate.getY());
			lat = intToFourBytes(rating);
			lon = intToFourBytes(distance);
			params.setRating(rating);
			params.setDistance(distance);
		}
		byte[] latInclined;
		byte[] lonInclined;
		if (params.getCategory() != null && params.getBearing() != null) {
			latInclined = intToFourBytes(params.getCategory());
			lonInclined = intToFourBytes(params.getBearing());
		} else {
			Point3D coordinate = wgs84ToTokyo(params.getLatitude()/1e6d, params.getLongitude()/1e6d, 0);
			int category = toCompactAngle(coordinate.getX());
			int bearing = toCompactAngle(coordinate.getY());
			latInclined = intToFourBytes(category);
			lonInclined = intToFourBytes(bearing);
			params.setCategory(category);
			params.setBearing(bearing);
		}

		byte[] name = encodeSjisTruncated(params.getName(), 36);
		byte[] address = encodeSjisTruncated(params.getAddress(), 36);
		byte[] phone = encodeSjisTruncated(normalizeDigits(params.getPhone()), 13);

		int accuracy = params.getAccuracy();

		// The first 101 bytes match writeFullRecord, then accuracy sits at 101 and zeros at
		// 102-103, 104 bytes in all; readPointVariant reads it back.
		System.arraycopy(lat           ,       0, values, i, lat.length);
		System.arraycopy(lon           ,       0, values, i+4, lon.length);
		System.arraycopy(latInclined   ,       0, values, i+8,   latInclined.length);
		System.arraycopy(lonInclined   ,       0, values, i+12,   lonInclined.length);
		System.arraycopy(name          ,       0, values, i+16, name.length);
		System.arraycopy(address       ,       0, values, i+52, address.length);
		System.arraycopy(phone         ,       0, values, i+88, phone.length);
		values[i+101] = (byte) accuracy;
		System.arraycopy(new byte[]{0, 0},  0, values, i+102, 2);
	}

	/**
	 * 地点データをバイト配列に書き込む（日本測地系の座標が無ければ変換して設定する）
	 */
	public static void writeBasicRecord(DppPointModel params, byte[] values, int i) {
		byte[] lat;
		byte[] lon;
		// Here the cached angles live in minorValue and patchValue, and the WGS84 source in
		// startCode and endCode.
		if (params.getMinorValue() != null && params.getPatchValue() != null) {
			lat = intToFourBytes(params.getMinorValue());
			lon = intToFourBytes(params.getPatchValue());
		} else {
			Point3D coordinate = wgs84ToTokyo(params.getStartCode()/1e6d, params.getEndCode()/1e6d, 0);
			int minorValue = toCompactAngle(coordinate.getX());
			int patchValue = toCompactAngle(coordinate.getY());
			lat = intToFourBytes(minorValue);
			lon = intToFourBytes(patchValue);
			params.setMinorValue(minorValue);
			params.setPatchValue(patchValue);
		}

		// These fields use encodeSjisFixed without truncation, so text that fills a field leaves
		// no zero at its end.
		byte[] id = encodeSjisFixed(params.getId(), 36);
		byte[] category = encodeSjisFixed(params.getCategory(), 36);
		byte[] digits = encodeSjisFixed(normalizeDigits(params.getName()), 12);

		// Layout, 92 bytes from i: latitude 0-3, longitude 4-7, id 8-43, category 44-79, digits of
		// name 80-91; readBasicPointShort reads them back.
		System.arraycopy(lat     , 0, values, i, lat.length);
		System.arraycopy(lon     , 0, values, i+4, lon.length);
		System.arraycopy(id      , 0, values, i+8, id.length);
		System.arraycopy(category, 0, values, i+44, category.length);
		System.arraycopy(digits  , 0, values, i+80, digits.length);
	}

	/**
	 * ルート地点データをバイト配列に書き込む（日本測地系の座標が無ければ変換して設定する）
	 */
	public static void writePointBlockCompact(NaviRouteInfo params, byte[] values, int i) {
		byte[] lat;
		byte[] lon;
		// For NaviRouteInfo the cached angles are phaseCode and stateCode, converted from
		// destinationId and waypointId when missing.
		if (params.getPhaseCode() != null && params.getStateCode() != null) {
			lat = intToFourBytes(params.getPhaseCode());
			lon = intToFourBytes(params.getStateCode());
		} else {
			Point3D coordinate = wgs84ToTokyo(params.getDestinationId()/1e6d, params.getWaypointId()/1e6d, 0);
			int phaseCode = toCompactAngle(coordinate.getX());
			int stateCode = toCompactAngle(coordinate.getY());
			lat = intToFourBytes(phaseCode);
			lon = intToFourBytes(stateCode);
			params.setPhaseCode(phaseCode);
			params.setStateCode(stateCode);
		}

		byte[] name = encodeSjisTruncated(params.getPoiName(), 36);
		int distance = params.getDistance();
		int duration = params.getDuration();
		int guidanceMode = params.getGuidanceMode();
		int guidanceSequence = params.getSequence();

		// Layout, 48 bytes from i: latitude 0-3, longitude 4-7, poi name 8-43, then one byte each
		// for distance, duration, guidance mode and sequence at 44-47, matching
		// readBasicPointCompact.
		System.arraycopy(lat, 0, values, i, lat.length);
		System.arraycopy(lon, 0, values, i+4, lon.length);
		System.arraycopy(name, 0, values, i+8, name.length);
		values[i+8+36] = (byte) distance;
		values[i+8+37] = (byte) duration;
		values[i+8+38] = (byte) guidanceMode;
		values[i+8+39] = (byte) guidanceSequence;
	}

	/**
	 * 座標と2つの値だけをバイト配列に書き込む（日本測地系の座標が無ければ変換して設定する）
	 */
	public static void writeCompactRecord(DppPointModelForVoiceInteraction params, byte[] values, int i) {
		byte[] lat;
		byte[] lon;
		if (params.getRating() != null && params.getDistance() != null) {
			lat = intToFourBytes(params.getRating());
			lon = intToFourBytes(params.getDistance());
		} else {
			Point3D coordinate = wgs84ToTokyo(params.getSequence()/1e6d, params.getLevel()/1e6d, 0);
			int rating = toCompactAngle(coordinate.getX());
			int distance = toCompactAngle(coordinate.getY());
			lat = intToFourBytes(rating);
			lon = intToFourBytes(distance);
			params.setRating(rating);
			params.setDistance(distance);
		}

		int pitch = params.getPitch();
		int count = params.getCount();

		// Layout, 10 bytes from i: latitude 0-3, longitude 4-7, pitch 8, count 9; readCompactPoint
		// reads it back.
		System.arraycopy(lat, 0, values, i, lat.length);
		System.arraycopy(lon, 0, values, i+4, lon.length);
		values[i+8] = (byte) pitch;
		values[i+9] = (byte) count;
	}
	/**
	 * Writes a 40-byte block: the low byte of type at i, three zero bytes, then a 36-byte name
	 * that keeps a trailing zero; readPersonRecord reads the same offsets.
	 */
	public static void writePersonRecord(PersonModel params, byte[] values, int i) {
		int type = params.getType();
		byte[] name = encodeSjisTruncated(params.getName(), 36);

		values[i] = (byte) type;
		values[i+1] = 0;
		values[i+2] = 0;
		values[i+3] = 0;
		System.arraycopy(name, 0, values, i+4, name.length);
	}


	/**
	 * 座標と地点名をバイト配列に書き込む（日本測地系の座標が無ければ変換して設定する）
	 */
	public static void writeCompactRecordB(DppPointModelForVoiceInteraction params, byte[] values, int i) {
		byte[] lat;
		byte[] lon;
		if (params.getRating() != null && params.getDistance() != null) {
			lat = intToFourBytes(params.getRating());
			lon = intToFourBytes(params.getDistance());
		} else {
			Point3D coordinate = wgs84ToTokyo(params.getSequence()/1e6d, params.getLevel()/1e6d, 0);
			int rating = toCompactAngle(coordinate.getX());
			int distance = toCompactAngle(coordinate.getY());
			lat = intToFourBytes(rating);
			lon = intToFourBytes(distance);
			params.setRating(rating);
			params.setDistance(distance);
		}

		byte[] name = encodeSjisTruncated(params.getName(), 36);
		int pitch = params.getPitch();
		int count = params.getCount();

		// Layout, 48 bytes from i: latitude 0-3, longitude 4-7, name 8-43, pitch 44, count 45,
		// zeros 46-47; readFullPoint reads it back.
		System.arraycopy(lat, 0, values, i, lat.length);
		System.arraycopy(lon, 0, values, i+4, lon.length);
		System.arraycopy(name, 0, values, i+8, name.length);
		values[i+8+36] = (byte) pitch;
		values[i+8+37] = (byte) count;
		System.arraycopy(new byte[]{0, 0}, 0, values, i+8+38, 2);
	}

	/**
	 * Reads a byte as 0..255, so 0xff gives 255 instead of -1.
	 */
	private static int unsignedByte(byte value) {
		return value & 0xff;
	}

	/**
	 * Reads a writePersonRecord block: type from byte 0, kept signed, and the name from byte 4 up
	 * to its first zero or 36 bytes, decoded as SJIS.
	 */
	public static PersonModel readPersonRecord(byte[] data, int offset) {
		PersonModel person = new PersonModel();
		String name = "";
		int len = 0;
		try {
			while (len < 36) {
				if (data[offset+4+len] == 0) break;
				len++;
			}
			byte type = data[offset+0];
			name += new String(data, offset+4, len, "SJIS");
			person.setType(type);
			person.setName(name);
		} catch (UnsupportedEncodingException e) {
			// A missing SJIS charset is rethrown as an unchecked exception rather than returned as
			// null.
			throw new RuntimeException(e);
		}
		return person;
	}


	/**
	 * Reads a writeCompactRecordB block; the stored angles are turned back into WGS84 millionths
	 * of a degree, truncated toward zero, for sequence and level.
	 */
	public static DppPointModelForVoiceInteraction readFullPoint(byte[] data, int offset) {
		DppPointModelForVoiceInteraction record = new DppPointModelForVoiceInteraction();

		int rawLat = ByteArrayUtil.readIntLittleEndian(data, offset+0);
		int rawLon = ByteArrayUtil.readIntLittleEndian(data, offset+4);

		Point3D point = ByteArrayUtil.tokyoToWgs84(ByteArrayUtil.toDegrees(rawLat), ByteArrayUtil.toDegrees(rawLon), 0);
		int latitude = (int)(point.getX() * 1e6);
		int longitude = (int)(point.getY() * 1e6);

		String name = "";
		int len = 0;
		int unitLen = 0;
		try {
			while (len < 36) {
				if (data[offset+8+len] == 0) break;
				len++;
			}
			while (unitLen < 2) {
				if (data[offset+46+unitLen] == 0) break;
				unitLen++;
			}
			name += new String(data, offset+8, len, "SJIS");

			int pitch = ByteArrayUtil.unsignedByte(data[offset+44]);
			int count = ByteArrayUtil.unsignedByte(data[offset+45]);

			record.setSequence(latitude);
			record.setLevel(longitude);
			record.setName(name);
			record.setPitch(pitch);
			record.setCount(count);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		// The raw angles are also kept in rating and distance, so writing this record again takes
		// the cached branch and reuses them instead of converting back and forth.
		record.setRating(rawLat);
		record.setDistance(rawLon);
		return record;
	}
	/**
	 * Reads the 100-byte writePointBlock layout: name, address and phone each end at their first
	 * zero or field size, and pitch and count come from bytes 96 and 97 as unsigned values.
	 */
	public static DppPointModelForVoiceInteraction readFullPointWithCode(byte[] data, int offset) {
		DppPointModelForVoiceInteraction record = new DppPointModelForVoiceInteraction();

		int rawLat = ByteArrayUtil.readIntLittleEndian(data, offset+0);
		int rawLon = ByteArrayUtil.readIntLittleEndian(data, offset+4);

		Point3D point = ByteArrayUtil.tokyoToWgs84(ByteArrayUtil.toDegrees(rawLat), ByteArrayUtil.toDegrees(rawLon), 0);
		int latitude = (int)(point.getX() * 1e6);
		int longitude = (int)(point.getY() * 1e6);

		String name = "";
		int len = 0;
		String address = "";
		int addrLen = 0;
		String phone = "";
		int phoLen = 0;

		try {

			// 地点項目
			while (len < 36) {
				if (data[offset+8+len] == 0) break;
				len++;
			}

			// 住所項目
			while (addrLen < 36) {
				if (data[offset+44+addrLen] == 0) break;
				addrLen++;
			}

			// 電話番号項目
			while (phoLen < 13) {
				if (data[offset+80+phoLen] == 0) break;
				phoLen++;
			}
			name += new String(data, offset+8, len, "SJIS");
			address += new String(data, offset+44, addrLen, "SJIS");
			phone += new String(data, offset+80, phoLen, "SJIS");

			int pitch = ByteArrayUtil.unsignedByte(data[offset+96]);
			int count = ByteArrayUtil.unsignedByte(data[offset+97]);

			record.setSequence(latitude);
			record.setLevel(longitude);
			record.setName(name);
			record.setAddress(address);
			record.setPhone(phone);
			record.setPitch(pitch);
			record.setCount(count);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		record.setRating(rawLat);
		record.setDistance(rawLon);
		return record;
	}

	/**
	 * Reads the writePointBlockCompact layout; distance and duration are read as signed bytes,
	 * guidance mode and sequence as unsigned, so 0xff gives -1 for the first two and 255 for the
	 * others.
	 */
	public static NaviRouteInfo readBasicPointCompact(byte[] data, int offset) {
		NaviRouteInfo record = new NaviRouteInfo();

		int rawLat = ByteArrayUtil.readIntLittleEndian(data, offset+0);
		int rawLon = ByteArrayUtil.readIntLittleEndian(data, offset+4);

		Point3D point = ByteArrayUtil.tokyoToWgs84(ByteArrayUtil.toDegrees(rawLat), ByteArrayUtil.toDegrees(rawLon), 0);
		int latitude = (int)(point.getX() * 1e6);
		int longitude = (int)(point.getY() * 1e6);

		String name = "";
		int len = 0;
		try {
			while (len < 36) {
				if (data[offset+8+len] == 0) break;
				len++;
			}
			name += new String(data, offset+8, len, "SJIS");

			byte distance = data[offset+44];
			byte duration = data[offset+45];
			int guidanceMode = ByteArrayUtil.unsignedByte(data[offset+46]);
			int sequence = ByteArrayUtil.unsignedByte(data[offset+47]);

			record.setDestinationId(latitude);
			record.setWaypointId(longitude);
			record.setPoiName(name);
			record.setDistance((int)distance);
			record.setDuration((int)duration);
			record.setGuidanceMode(guidanceMode);
			record.setSequence(sequence);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		record.setPhaseCode(rawLat);
		record.setStateCode(rawLon);
		return record;
	}

	/**
	 * Reads the writeBasicRecord layout; a field written without a zero is cut at its full size of
	 * 36 or 12 bytes.
	 */
	public static DppPointModel readBasicPointShort(byte[] data, int offset) {
		DppPointModel record = new DppPointModel();

		int rawLat = ByteArrayUtil.readIntLittleEndian(data, offset+0);
		int rawLon = ByteArrayUtil.readIntLittleEndian(data, offset+4);

		Point3D point = ByteArrayUtil.tokyoToWgs84(ByteArrayUtil.toDegrees(rawLat), ByteArrayUtil.toDegrees(rawLon), 0);
		int latitude = (int)(point.getX() * 1e6);
		int longitude = (int)(point.getY() * 1e6);

		String id = "";
		String category = "";
		String name = "";
		int len = 0;
		int slen = 0;
		int tlen = 0;

		try {
			while (len < 36) {
				if (data[offset+8+len] == 0) break;
				len++;
			}

			while (slen < 36) {
				if (data[offset+44+slen] == 0) break;
				slen++;
			}

			while (tlen < 12) {
				if (data[offset+80+tlen] == 0) break;
				tlen++;
			}
			id += new String(data, offset+8, len, "SJIS");
			category += new String(data, offset+44, slen, "SJIS");
			name += new String(data, offset+80, tlen, "SJIS");

			record.setStartCode(latitude);
			record.setEndCode(longitude);
			record.setId(id);
			record.setCategory(category);
			record.setName(name);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		record.setMinorValue(rawLat);
		record.setPatchValue(rawLon);
		return record;
	}

	/**
	 * Reads the 108-byte writeFullRecord layout. Both points are converted to WGS84; the second
	 * lands in latitude and longitude, while its raw angles go to category and bearing, where the
	 * writers look for cached values.
	 */
	public static DppPointModelForVoiceInteraction readExtendedPoint(byte[] data, int offset) {
		DppPointModelForVoiceInteraction record = new DppPointModelForVoiceInteraction();

		int rawLat = ByteArrayUtil.readIntLittleEndian(data, offset+0);
		int rawLon = ByteArrayUtil.readIntLittleEndian(data, offset+4);

		Point3D point = ByteArrayUtil.tokyoToWgs84(ByteArrayUtil.toDegrees(rawLat), ByteArrayUtil.toDegrees(rawLon), 0);
		int latitude = (int)(point.getX() * 1e6);
		int longitude = (int)(point.getY() * 1e6);

		int rawLat2 = ByteArrayUtil.readIntLittleEndian(data, offset+8);
		int rawLon2 = ByteArrayUtil.readIntLittleEndian(data, offset+12);

		Point3D point2 = ByteArrayUtil.tokyoToWgs84(ByteArrayUtil.toDegrees(rawLat2), ByteArrayUtil.toDegrees(rawLon2), 0);
		int latitude2 = (int)(point2.getX() * 1e6);
		int longitude2 = (int)(point2.getY() * 1e6);

		String name = "";
		int len = 0;
		String address = "";
		int addrLen = 0;
		String phone = "";
		int phoLen = 0;
		try {
			// 地点情報項目
			while (len < 36) {
				if (data[offset+16+len] == 0) break;
				len++;
			}

			// 住所項目
			while (addrLen < 36) {
				if (data[offset+52+addrLen] == 0) break;
				addrLen++;
			}

			// 電話番号項目
			while (phoLen < 13) {
				if (data[offset+88+phoLen] == 0) break;
				phoLen++;
			}
			name += new String(data, offset+16, len, "SJIS");
			address += new String(data, offset+52, addrLen, "SJIS");
			phone += new String(data, offset+88, phoLen, "SJIS");

			// Accuracy is read signed, pitch and count unsigned.
			byte accuracy = data[offset+104];
			int pitch = ByteArrayUtil.unsignedByte(data[offset+105]);
			int count = ByteArrayUtil.unsignedByte(data[offset+106]);

			record.setSequence(latitude);
			record.setLevel(longitude);
			record.setLatitude(latitude2);
			record.setLongitude(longitude2);
			record.setName(name);
			record.setAddress(address);
			record.setPhone(phone);
			record.setAccuracy((int)accuracy);
			record.setPitch(pitch);
			record.setCount(count);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		record.setRating(rawLat);
		record.setDistance(rawLon);
		record.setCategory(rawLat2);
		record.setBearing(rawLon2);
		return record;
	}
	/**
	 * Reads the 104-byte writeShortRecord layout: the same fields as readExtendedPoint up to the
	 * phone, then a signed accuracy byte at 101.
	 */
	public static DppPointModelForVoiceInteraction readPointVariant(byte[] data, int offset) {
		DppPointModelForVoiceInteraction record = new DppPointModelForVoiceInteraction();

		int rawLat = ByteArrayUtil.readIntLittleEndian(data, offset+0);
		int rawLon = ByteArrayUtil.readIntLittleEndian(data, offset+4);

		Point3D point = ByteArrayUtil.tokyoToWgs84(ByteArrayUtil.toDegrees(rawLat), ByteArrayUtil.toDegrees(rawLon), 0);
		int latitude = (int)(point.getX() * 1e6);
		int longitude = (int)(point.getY() * 1e6);

		int rawLat2 = ByteArrayUtil.readIntLittleEndian(data, offset+8);
		int rawLon2 = ByteArrayUtil.readIntLittleEndian(data, offset+12);

		Point3D point2 = ByteArrayUtil.tokyoToWgs84(ByteArrayUtil.toDegrees(rawLat2), ByteArrayUtil.toDegrees(rawLon2), 0);
		int latitude2 = (int)(point2.getX() * 1e6);
		int longitude2 = (int)(point2.getY() * 1e6);

		String name = "";
		int len = 0;
		String address = "";
		int addrLen = 0;
		String phone = "";
		int phoLen = 0;
		try {
			// 地点情報項目
			while (len < 36) {
				if (data[offset+16+len] == 0) break;
				len++;
			}

			// 住所項目
			while (addrLen < 36) {
				if (data[offset+52+addrLen] == 0) break;
				addrLen++;
			}

			// 電話番号項目
			while (phoLen < 13) {
				if (data[offset+88+phoLen] == 0) break;
				phoLen++;
			}
			name += new String(data, offset+16, len, "SJIS");
			address += new String(data, offset+52, addrLen, "SJIS");
			phone += new String(data, offset+88, phoLen, "SJIS");

			byte accuracy = data[offset+101];

			record.setSequence(latitude);
			record.setLevel(longitude);
			record.setLatitude(latitude2);
			record.setLongitude(longitude2);
			record.setName(name);
			record.setAddress(address);
			record.setPhone(phone);
			record.setAccuracy((int)accuracy);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		record.setRating(rawLat);
		record.setDistance(rawLon);
		record.setCategory(rawLat2);
		record.setBearing(rawLon2);
		return record;
	}

	/**
	 * Reads the 10-byte writeCompactRecord layout: pitch and count from bytes 8 and 9 as unsigned
	 * values.
	 */
	public static DppPointModelForVoiceInteraction readCompactPoint(byte[] data, int offset) {
		DppPointModelForVoiceInteraction record = new DppPointModelForVoiceInteraction();

		int rawLat = ByteArrayUtil.readIntLittleEndian(data, offset+0);
		int rawLon = ByteArrayUtil.readIntLittleEndian(data, offset+4);

		Point3D point = ByteArrayUtil.tokyoToWgs84(ByteArrayUtil.toDegrees(rawLat), ByteArrayUtil.toDegrees(rawLon), 0);
		int latitude = (int)(point.getX() * 1e6);
		int longitude = (int)(point.getY() * 1e6);

		int len = 0;

		while (len < 2 && offset+10+len < data.length) {
			if (data[offset+10+len] == 0) break;
			len++;
		}

		int pitch = ByteArrayUtil.unsignedByte(data[offset+8]);
		int count = ByteArrayUtil.unsignedByte(data[offset+9]);

		record.setSequence(latitude);
		record.setLevel(longitude);
		record.setPitch(pitch);
		record.setCount(count);
		record.setRating(rawLat);
		record.setDistance(rawLon);

		return record;
	}


}
