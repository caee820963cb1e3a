/*
 * Exposes a few connection settings to other processes as a ContentProvider backed by the
 * CarAVRemote shared preferences. onCreate builds an AppPreferences over that file. query returns
 * a single-row cursor whose columns are observedKeys and whose values come from AppPreferences.
 * update acts only on a methodName value naming the stop request. insert and delete throw
 * UnsupportedOperationException, and getType returns null.
 */
package com.zennolor.automotive.caravremote.service.bluetoothclient.util;

import app.common.support.Logger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PreferenceProvider extends ContentProvider {

    private static final String tag = PreferenceProvider.class.getSimpleName();

    /**
     * Column names of the query cursor; their order must match the value order in query's addRow
     * (mode, connection flag, target address).
     */
    public static final List<String> observedKeys = Collections.unmodifiableList(Arrays.asList(new String[]{"mode",
            "connectionWorking", "connectionTargetNavi"}));

    // 設定項目の監視を担当しているAppPreferences
    private AppPreferences preferences;

    public void stopSppConnection() {
        Logger.verbose(tag, "stopSppConnectionFromDrivePass()");

        if (getContext() == null) {
            Logger.verbose(tag, "getContext() == NULL");
        } else {
            Logger.verbose(tag, "stopSppConnectionFromDrivePass() : Done");
        }
    }


    /**
     * 非サポートAPI
     */
    @Override
    public int delete(Uri uri, String s, String[] strings) {
        throw new UnsupportedOperationException("PreferenceProvider not support operation : delete");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * 非サポートAPI
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("PreferenceProvider not support operation : insert");
    }

    /**
     * Provider初期化処理
     */
    @Override
    public boolean onCreate() {
        // 保存するインスタンス変数に代入
        preferences = new AppPreferences(getContext().getSharedPreferences("CarAVRemote", Context.MODE_PRIVATE));
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {

        // パッケージの先頭Activity名を取得する。
        String contextsActivity;
        try {
            Context context = getContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // The first declared activity's name is used only for the log line below; if the
            // package lookup fails, an empty string is logged instead.
            contextsActivity = pi.activities[0].name;
        } catch (PackageManager.NameNotFoundException e) {
            contextsActivity = "";
            e.printStackTrace();
        }

        Logger.verbose(tag, "contexts Activity = " + contextsActivity);

        // 設定値を読み込む
        ClientServerMode mode = preferences.getConnectionMode();
        boolean connecting = preferences.isConnectionThreadWorking();

        // テーブル
        MatrixCursor cursor = new MatrixCursor(observedKeys.toArray(new String[observedKeys.size()]));
        // Reading the target address may erase a stored address that is no longer paired while
        // Bluetooth is on, so a query can write to the preferences. The mode is stored as an
        // object, so getString on column 0 yields its toString(), and the flag is the string true
        // or false.
        cursor.addRow(new Object[]{mode, String.valueOf(connecting), preferences.getBluetoothConnectAddress()});
        // Moving to the first row lets the log line read the values, and clients receive the
        // cursor already on that row.
        cursor.moveToFirst();

        Logger.verbose(tag, "query : mode = " + cursor.getString(0) + ", connecting = " + cursor.getString(1) + ", targetNavi = " + cursor.getString(2));
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {

        String methodName = null;

        if (null != contentValues) {
            // A null ContentValues or a missing methodName leaves methodName null, which is then
            // logged as not applicable.
            methodName = (String) contentValues.get("methodName");
        }

        if ((null != methodName) && (methodName.equals("stopSppConnectionFromOtherProccess"))) {
            stopSppConnection();
        } else {
            Logger.verbose(tag, methodName + " not applicable this service");
        }

        // Returns 0 in every branch, so the count does not show whether the stop request matched.
        return 0;
    }
}
