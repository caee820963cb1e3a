package com.zennolor.automotive.caravremote.s;

/**
 * リモコンアプリのログ出力クラスです。
 * <p>
 * いずれのメソッドもログを出力しません。
 */
public class RemoconLog {

    /**
     * デバックレベルのログ（出力なし）
     * @param msg ログ
     */
    public static final void logDebug(String msg) {
    }

    /**
     * INFOレベルのログ（出力なし）
     * @param msg ログ
     */
    public static final void logInfo(String msg) {
    }

    /**
     * タグ付きのログ（出力なし）
     * @param tag ログのタグ
     * @param msg ログ
     */
    public static final void logEvent(String tag, String msg) {
    }
}
