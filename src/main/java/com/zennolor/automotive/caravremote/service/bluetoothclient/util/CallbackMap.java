/*
 * Invokes a caller-supplied action on every callback in an Integer-keyed map and prunes the
 * entries whose invocation threw RemoteException.
 */
package com.zennolor.automotive.caravremote.service.bluetoothclient.util;

import android.os.RemoteException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * コールバック呼び出しで{@link RemoteException}が発生したエントリを{@link Map}から削除するユーティリティです。
 */
public class CallbackMap {
    /**
     * 例外が発生するコールバックを削除します。
     *
     * @param callbackMap 削除対象の全てのコールバックの集合
     * @param callback Mapに含まれるコールバックが実行するメソッド
     * @param <T> コールバックの型
     */
    public static <T> void removeFailedCallbacks(
            Map<Integer, T> callbackMap,
            Callback<T> callback
    ) {

        // Failed keys are gathered first and removed after the loop, because removing from the map
        // while iterating its entrySet would break the iteration.
        Set<Integer> failedKeys = new HashSet<>();

        // 登録コールバック数だけ呼び出しに行き、
        // 例外が発生したらその時のコールバックを削除する
        Set<Map.Entry<Integer, T>> entrySet = callbackMap.entrySet();

        for (Map.Entry<Integer, T> entry : entrySet) {
            try {
                callback.notifyCallback(entry.getValue());

            } catch (RemoteException e) {
                // Only RemoteException is caught; any other exception leaves the method early, and
                // none of the collected keys is removed.
                failedKeys.add(entry.getKey());
                continue;
            }
        }

        for (Integer failedKey : failedKeys) {
            callbackMap.remove(failedKey);
        }
    }

    public interface Callback<T> {
        void notifyCallback(T callback) throws android.os.RemoteException;
    }
}
