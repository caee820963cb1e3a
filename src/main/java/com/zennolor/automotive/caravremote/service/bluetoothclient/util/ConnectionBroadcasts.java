/*
 * Builds the app's connection-state Intents with fixed action strings and extras, and hands them
 * to a BroadcastSender, so callers decide how a broadcast is actually delivered. Three of the four
 * senders broadcast unconditionally. Only the delete-information request asks the sender's canSend
 * first and reports whether it went out.
 */
package com.zennolor.automotive.caravremote.service.bluetoothclient.util;

import android.content.Intent;

import com.zennolor.asc.cse.lch.welleza.dto.NaviVersion;

/**
 * アプリが使用する接続状態関連のブロードキャストを送信するためのヘルパーです。
 *
 */
public class ConnectionBroadcasts {
    /**
     * {@code BroadcastSender}は、ブロードキャストの送信を抽象化するインターフェースです。
     */
    public interface BroadcastSender {

        /**
         * 該当{@link Intent}をブロードキャストするメソッドです。
         *
         * @param intent ブロードキャストする{@link Intent}
         */
        void sendBroadcast(Intent intent);

        /**
         * 該当{@link Intent}を送信可能かどうかを返すメソッドです。
         *
         * @param intent 送信可否の判定に使用する{@link Intent}
         * @return Intentを送信可能かどうか
         */
        boolean canSend(Intent intent);
    }

    /**
     * 接続設定の変更を通知するブロードキャストを送信する。
     *
     * @param connectionSetting 接続設定
     */
    public static void sendConnectionSetting(BroadcastSender sender, boolean connectionSetting) {
        final Intent intent = new Intent("com.zennolor.jp.drivetalker.dppservice.action.CHANGE_CONNECTION_SETTING");
        // Receivers read the flag under the extra key connection_setting; the navi-connected
        // broadcast uses the same key.
        intent.putExtra("connection_setting", connectionSetting);
        sender.sendBroadcast(intent);
    }

    /**
     * ナビと接続したことを通知するブロードキャストを送信する。
     *
     * @param connectionSetting 接続設定
     */
    public static void sendNaviConnected(
            BroadcastSender sender,
            NaviVersion version,
            boolean connectionSetting
    ) {

        final Intent intent = new Intent("com.zennolor.jp.drivetalker.dppservice.action.NAVI_CONNECTED");
        // The version travels under naviVersion, next to the same connection_setting flag.
        intent.putExtra("naviVersion", version);
        intent.putExtra("connection_setting", connectionSetting);
        sender.sendBroadcast(intent);
    }

    /**
     * 情報削除要求を送信する。
     *
     * 送信できない場合は、送信しない。
     *
     * @return 情報削除要求を送信した場合は {@code true}、送信しなかった場合は {@code false}
     */
    public static boolean sendDeleteInformation(BroadcastSender sender) {
        final Intent intent = new Intent("com.zennolor.jp.drivetalker.dppservice.action.DELETE_INFORMATION_REQ");
        // When canSend returns false, nothing is broadcast and the caller gets false, so it can
        // tell the request was not delivered.
        if (sender.canSend(intent)) {
            sender.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    /**
     * ナビと切断したことを通知するブロードキャストを送信する。
     */
    public static void sendNaviDisconnected(BroadcastSender sender) {
        sender.sendBroadcast(new Intent("com.zennolor.jp.drivetalker.dppservice.action.NAVI_DISCONNECTED"));
    }
}
