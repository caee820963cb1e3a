/*
 * Reacts to a broadcast by starting BtService, but only when the device has a Bluetooth adapter
 * and background connection is enabled in the "CarAVRemote" shared preferences. In every other
 * case it only logs the reason. Each debug log line is written only when the receiver's own debug
 * key is enabled.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient;

import app.protocol.codec.DppDebugLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zennolor.asc.cse.lch.welleza.data.DppDebugKey;
import com.zennolor.automotive.caravremote.service.bluetoothclient.util.AppPreferences;

public class BtConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DppDebugKey logKey = DppDebugKey.LOG_BT_CONNECTION_RECEIVER;
        if (DppDebugLog.isEnabled(logKey)) {
            DppDebugLog.log("BtConnectionReceiver#onReceive:received");
        }

        if (BtService.hasBluetoothAdapter(context)){
            if (new AppPreferences(context.getSharedPreferences("CarAVRemote",
                    Context.MODE_PRIVATE)).isBackgroundConnectionEnabled()) {
                if (DppDebugLog.isEnabled(logKey)) {
                    DppDebugLog.log("BtConnectionReceiver#onReceive:Device is found. Starting " +
                            "service now.");
                }
                try{
                    // The receiver thread pauses for 300 ms before the service starts. An
                    // interrupt only prints its stack trace, and the start still goes ahead.
                    Thread.sleep(300);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent in = new Intent(context, BtService.class);
                // The intent carries this receiver's class name under "callByClass".
                in.putExtra("callByClass", "com.zennolor.jp.drivetalker.dppservice.BtConnectionReceiver");
                // From Android O (API 26) on, background apps must use startForegroundService,
                // which requires the started service to call startForeground shortly after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(in);
                } else {
                    context.startService(in);
                }
            } else {
                if (DppDebugLog.isEnabled(logKey)) {
                    DppDebugLog.log("BtConnectionReceiver#onReceive:Device is found. But auto " +
                            "start is disabled.");
                }
            }
        } else {
            if (DppDebugLog.isEnabled(logKey)) {
                DppDebugLog.log("BtConnectionReceiver#onReceive:Device is not found.");
            }
        }
    }
}
