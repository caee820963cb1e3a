/*
 * Keeps one process-wide, synchronized map from DppDebugKey to an int flag, where any nonzero
 * value means enabled. The static initializer fills the map and then turns the packet-dump and
 * connection-logging keys off. Callers check isEnabled before building a message and passing it to
 * log(), which writes to the Android debug log under one fixed tag.
 */
package app.protocol.codec;

import android.util.Log;

import com.zennolor.asc.cse.lch.welleza.data.DppDebugKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * デバッグログの出力機能を提供するクラス<br>
 * パケットダンプ等のデバッグログ出力をコントロールします。
 * 
 */
public class DppDebugLog {

	/** デバッグフラグ */
	private static Map<DppDebugKey, Integer> debugFlags;

	/** デバッグログのタグ */
	private static final String TAG = "DppService.bt";

	static {
		// フラグマップの初期化
		Map<DppDebugKey, Integer> flags = new HashMap<DppDebugKey, Integer>();
		// This key is set to 0 here, and setAllEnabled never touches it, so it stays off until
		// setFlag changes it.
		flags.put(DppDebugKey.FAKE_BT_CONNECTED, 0);
		debugFlags = Collections.synchronizedMap(flags);

		// デバッグフラグを解除する
		setAllEnabled(false);
	}

	/**
	 * ログ出力のユーティリティメソッド。
	 * 
	 * @param message ログに出力する文字列
	 */
	public static void log(String message) {
		Log.d(TAG, message);
	}

	/**
	 * 指定したログキーが有効であることを確認します。
	 * 
	 * @param key 確認するログキー
	 * @return 有効であるならtrue、無効あるいはマップに存在しないキーであれば否
	 */
	public static boolean isEnabled(DppDebugKey key) {
		Integer flag = debugFlags.get(key);
		// Keys that were never put into the map read as null and count as disabled, not as an
		// error.
		if (flag == null) {
			return false;
		}
		return flag != 0;
	}

	/**
	 * デバッグフラグをまとめて有効/無効にする。
	 * 
	 * @param enable 有効にする場合はtrue、無効にする場合はfalse
	 */
	public static void setAllEnabled(boolean enable) {
		// Only these seven keys are switched, and every other key keeps its current value.
		debugFlags.put(DppDebugKey.RES_DELETE_INFORMATION_RESULT, enable ? 1 : 0);
		debugFlags.put(DppDebugKey.LOG_DUMP_SEND_PACKET, enable ? 1 : 0);
		debugFlags.put(DppDebugKey.LOG_DUMP_RECEIVE_PACKET, enable ? 1 : 0);
		debugFlags.put(DppDebugKey.LOG_CONNECTION_STATE_CHANGED, enable ? 1 : 0);
		debugFlags.put(DppDebugKey.LOG_BT_CONNECTION_RECEIVER, enable ? 1 : 0);
		debugFlags.put(DppDebugKey.LOG_BT_SERVICE_ACTION, enable ? 1 : 0);
		debugFlags.put(DppDebugKey.LOG_BT_RECEIVER, enable ? 1 : 0);
	}

	/**
	 * 個別のデバッグフラグの値を変更する。
	 * 
	 * @param key フラグのキー
	 * @param value 設定する値
	 */
	public static void setFlag(DppDebugKey key, int value) {
		debugFlags.put(key, value);
	}
}
