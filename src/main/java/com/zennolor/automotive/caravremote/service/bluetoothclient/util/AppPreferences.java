/*
 * Wraps a SharedPreferences instance to read and write the Bluetooth link settings: connection
 * mode, target device address, connection-thread flag, background-connection flag, and a few
 * timeouts and status flags. Getters read straight from prefs. Setters only stage values on an
 * editor that exists between beginEdit and commitEdit, so every write must sit inside that pair.
 * Reading the stored device address also checks it against the adapter's paired devices and may
 * erase it from storage, so that getter can write as well as read.
 */
package com.zennolor.automotive.caravremote.service.bluetoothclient.util;

import app.common.support.Logger;

import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;

import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.AdapterFactory;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.BluetoothDeviceApi;

import java.util.Iterator;

public class AppPreferences {

    private static final String TAG = AppPreferences.class.getSimpleName();

    private SharedPreferences prefs;
    /**
     * Null until beginEdit and again after commitEdit; each setter writes through it, so calling a
     * setter outside that window throws NullPointerException.
     */
    private SharedPreferences.Editor editor;

    public AppPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * 設定変更の開始
     */
    public void beginEdit() {
        editor = prefs.edit();
    }

    /**
     * 設定変更の確定
     */
    public void commitEdit() {
        // commit() writes synchronously. The editor is then dropped so the next batch starts from
        // a fresh prefs.edit().
        editor.commit();
        editor = null;
    }

    /**
     * ブルートゥースクライアント・サーバモード
     */
    static String KEY_SPP_CONNECTION_MODE = "sppConnectionMode";

    /**
     * 接続先BluetoothデバイスのMACアドレス
     */
    private static String KEY_BLUETOOTH_CONNECT_ADDRESS = "KEY_BLUETOOTH_CONNECT_ADDRESS";

    /**
     * 接続スレッドの動作状態
     */
    static String KEY_IS_CONNECTION_THREAD_WORKING = "connectionThreadWorking";

    static String KEY_FASTBOOT_AVAILABLE_LAST_TIME = "fastbootAvailableLastTime";

    public int getAlbumNegotiationTimeout() {
        // Read under the key albumNegotiationExTimeout; when that key is absent the default is 60
        // * 60 * 1000 = 3,600,000.
        return prefs.getInt("albumNegotiationExTimeout", 60 * 60 * 1000);
    }

    public int getTocNegotiationTimeout() {
        // Key tocNegotiationExTimeout; when absent the default is 60 * 1000 = 60,000.
        return prefs.getInt("tocNegotiationExTimeout", 60 * 1000);
    }

    /**
     * キャッシュされたBluetoothデバイスのMACアドレスを返す
     *
     * @return 文字列データ
     */
    public String getBluetoothConnectAddress() {

        String storedAddress = prefs.getString(KEY_BLUETOOTH_CONNECT_ADDRESS, null);

        // Returns null both when nothing is stored and when the stored address is not among the
        // paired devices. With Bluetooth off the value stays in storage, so a later call made with
        // Bluetooth on and the device paired can return it again. Call this outside a
        // beginEdit/commitEdit pair, because the check may open and commit its own edit on the
        // shared editor field.
        boolean exists = clearStoredAddressIfUnpaired(storedAddress);

        if (exists) {
            Logger.verbose(TAG, "getBluetoothConnectAddress() : Returns stored address '" + storedAddress + "'");
            return storedAddress;

        } else {
            Logger.verbose(TAG, "getBluetoothConnectAddress() : Pairing discarded, returns NULL");
            return null;
        }
    }

    /**
     * BluetoothデバイスのMACアドレスを保存する
     *
     * @param address 文字列データ
     */
    public void setBluetoothConnectAddress(String address) {
        editor.putString(KEY_BLUETOOTH_CONNECT_ADDRESS, address);
    }

    /**
     * Bluetooth クライアント/サーバモード
     */
    public ClientServerMode getConnectionMode() {
        // The mode is stored as an int and narrowed to byte before lookup, so only codes in
        // -128..127 arrive unchanged; a stored 300 would reach fromCode as 44. With no key stored,
        // NOT_SELECTED's code is used.
        int mode = prefs.getInt(KEY_SPP_CONNECTION_MODE, ClientServerMode.NOT_SELECTED.getCode());
        return ClientServerMode.fromCode((byte) mode);
    }

    public void setConnectionMode(ClientServerMode mode) {
        editor.putInt(KEY_SPP_CONNECTION_MODE, mode.getCode());
    }

    /**
     * BT接続が動いているかどうか
     */
    public boolean isConnectionThreadWorking() {
        return prefs.getBoolean(KEY_IS_CONNECTION_THREAD_WORKING, false);
    }

    public void setConnectionThreadWorking(boolean connectionThreadWorking) {
        editor.putBoolean(KEY_IS_CONNECTION_THREAD_WORKING, connectionThreadWorking);
    }

    /**
     * バージョン差異が発生したことがあるかどうか。
     *
     * @return バージョン差異が発生したことがある場合true
     * ない場合false
     */
    public boolean isCompatibilityErrorOccurred() {
        return prefs.getBoolean("compatibilityErrorOccurred", false);
    }

    /**
     * KEYが「compatibilityErrorOccurred」の値を設定する。
     *
     * @param compatibilityErrorOccurred バージョン差異が発生したフラグ
     */
    public void setCompatibilityErrorOccurred(boolean compatibilityErrorOccurred) {
        editor.putBoolean("compatibilityErrorOccurred", compatibilityErrorOccurred);
    }

    /**
     * 前回ファストブートが利用可能だったかどうか。
     */
    public boolean isFastbootAvailableLastTime() {
        return prefs.getBoolean(KEY_FASTBOOT_AVAILABLE_LAST_TIME, false);
    }

    /**
     * バックグラウンド接続機能の設定キー
     */
    private static String KEY_ENABLE_BACKGROUND_CONNECTION = "enableBackgroundConnection";

    /**
     * バックグラウンド接続が有効かどうか。
     */

    public boolean isBackgroundConnectionEnabled() {
        return prefs.getBoolean(KEY_ENABLE_BACKGROUND_CONNECTION, false);
    }

    public void setBackgroundConnectionEnabled(boolean enableBackgroundConnection) {
        editor.putBoolean(KEY_ENABLE_BACKGROUND_CONNECTION, enableBackgroundConnection);
    }


    /**
     * キャッシュされたBluetoothデバイスがペアリングを破棄された場合、そのキャッシュ情報を削除する。
     * ただし、Bluetoothがオフの場合、情報が取得できないため、ペアリング破棄かどうか判定できないので削除しない。
     *
     * @param storedAddress 保存されたアドレス
     * @return ペアリングされている場合 true
     * 解除された場合 false
     */
    private boolean clearStoredAddressIfUnpaired(String storedAddress) {
        if (null == storedAddress) {
            Logger.verbose(TAG, "clearStoredAddressIfPairingDiscarded : No BT Device Address stored");
            return false;
        }

        Logger.verbose(TAG, "clearStoredAddressIfPairingDiscarded : storedAddress = " + storedAddress);

        // ペア済みリスト内にキャッシュされたアドレスと一致する対象が存在する場合のみtrue
        Iterator<BluetoothDeviceApi> iterator = AdapterFactory.getInstance().getPairedDevices().iterator();

        // Linear scan of the paired set. The comparison ignores letter case, so a lower-case
        // stored address still matches the same address in upper case.
        boolean exists = false;
        while (iterator.hasNext()) {
            BluetoothDeviceApi pairedDevice = iterator.next();
            if (storedAddress.equalsIgnoreCase(pairedDevice.getAddress())) {
                exists = true;
                break;
            }
        }

        // 既にペアリングが解除された場合は保存されたデータを破棄する
        if (!exists) {
            String logMes;
            // Only STATE_ON counts as proof of unpairing. In any other adapter state, including
            // turning on or off, the address is kept because the paired list cannot be relied on.
            if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {
                // Bluetooth ON の場合は確定
                beginEdit();
                // Goes through the public begin/set/commit path, which replaces whatever editor
                // was current, and stores null, which SharedPreferences treats as removing the
                // key.
                setBluetoothConnectAddress(null);
                commitEdit();
                logMes = "clearStoredAddressIfPairingDiscarded : Stored address is not paired currently. The address cleared";
            } else {
                // Bluetooth OFF の場合、可能性ありなので削除はしない
                logMes = "clearStoredAddressIfPairingDiscarded : Stored address is not paired currently due to Bluetooth is OFF. The address NOT cleared";
            }
            Logger.verbose(TAG, logMes);
        }

        return exists;
    }
}
