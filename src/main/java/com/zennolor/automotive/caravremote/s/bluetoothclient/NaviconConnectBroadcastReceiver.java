/*
 * Routes navigation-unit connection broadcasts by action string to one handler per action. Only
 * the disconnect handler does real work. When background connection is enabled in the
 * "CarAVRemote" preferences, it starts BtService, using the foreground form on Android O and
 * later. The two connect handlers only log and check the context.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient;

import app.common.support.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zennolor.automotive.caravremote.service.bluetoothclient.util.AppPreferences;

public class NaviconConnectBroadcastReceiver extends BroadcastReceiver {
    private static final String logTag =
            NaviconConnectBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.debug(logTag, "intent == null");
            return;
        }

        String action = intent.getAction();
        Logger.log(logTag, "onReceive = " + action);
        if (action.equals("jp.co.denso.navicon.view.rspp_connect")) {
            handleRsppConnect(context);
        } else if (action.equals("jp.co.denso.navicon.view.nspp_connected")) {
            handleNsppConnected(context);
        } else if (action.equals("jp.co.denso.navicon.view.nspp_disconnect")) {
            handleNsppDisconnected(context);
        } else {
            // Any other action is logged as an error and otherwise ignored.
            Logger.error(logTag, "Unknown Navicon broadcast");
        }
    }

    /**
     * For this action nothing is done beyond the log line and the null-context check, and the same
     * holds for the connected action below.
     */
    private void handleRsppConnect(Context context) {
        Logger.verbose(logTag, "onReceiveRsppConnect");
        if (context == null) {
            Logger.debug(logTag, "Illegal state : context is null!!");
            return;
        }
    }

    private void handleNsppConnected(Context context) {
        Logger.verbose(logTag, "onReceiveNsppConnected");
        if (context == null) {
            Logger.debug(logTag, "Illegal state : context is null!!");
            return;
        }
    }

    private void handleNsppDisconnected(Context context) {
        Logger.verbose(logTag, "onReceiveNsppDisconnected");
        if (context == null) {
            Logger.debug(logTag, "Illegal state : context is null!!");
            return;
        }

        // Restart the service when background connection is enabled
        if (new AppPreferences(
                context.getSharedPreferences("CarAVRemote", Context.MODE_PRIVATE))
                .isBackgroundConnectionEnabled()) {
            Logger.log(logTag, "BackgroundConnection is enabled, Start BtService");
            Intent intent = new Intent(context, BtService.class);
            // Puts this receiver's class name under "callByClass", in the same form
            // BtConnectionReceiver uses.
            intent.putExtra("callByClass", "com.zennolor.jp.drivetalker.dppservice.NaviconConnectBroadcastReceiver");
            // Android O and later restrict starting services from the background, so
            // startForegroundService is used there, which obliges the service to enter the
            // foreground shortly afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else {
            Logger.verbose(logTag, "BackgroundConnection is NOT enabled, nothing to do");
        }
    }
}
