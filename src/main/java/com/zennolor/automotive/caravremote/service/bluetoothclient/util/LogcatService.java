/*
 * Runs logcat as a child process that writes to a file path given in the start Intent, and ends it
 * on a stop Intent. onStartCommand dispatches the two actions. startLog creates a HandlerThread
 * and a LogcatHandler and posts message 1, whose handler starts a worker thread that execs the
 * command and sleeps until interrupted. stopLog posts message 2, which interrupts the worker and
 * destroys the process, then waits on the static logging flag before quitting the looper and
 * stopping the service. Both messages go through the same handler queue, so message 2 is never
 * handled before message 1.
 */
package com.zennolor.automotive.caravremote.service.bluetoothclient.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

public class LogcatService extends Service {

    private static String logTag = "DppLogcatService";

    private LogcatHandler handler = null;
    private Looper looper;
    /**
     * logcat実行状態管理
     */
    private static volatile boolean logging = false;

    public LogcatService() {
    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.zennolor.asc.cse.lch.dppservice.action.START_LOGCAT".equals(action)) {
                final String param = intent.getStringExtra("com.zennolor.asc.cse.lch.dppservice.extra.PARAM_FILE_PATH");
                startLog(param);
            } else if ("com.zennolor.asc.cse.lch.dppservice.action.STOP_LOGCAT".equals(action)) {
                stopLog();
            }
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated until another
        // start Intent arrives.
        return LogcatService.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startLog(String path) {
        Log.i(logTag, "handleActionStartLog() called");
        // A second start request is ignored while a handler exists, so this service runs at most
        // one logcat process at a time.
        if (handler == null) {

            HandlerThread handlerThread = new HandlerThread("LogcatThread");
            handlerThread.start();
            looper = handlerThread.getLooper();

            handler = new LogcatHandler(looper);
            // logcat -v time -f path writes timestamped entries into the given file. Setting args
            // clears the single-string command, so exec uses this array.
            handler.setCommandArgs("logcat", "-v", "time", "-f", path);
            handler.sendEmptyMessage(1);
        }
    }

    private void stopLog() {
        Log.i(logTag, "handleActionStopLog() called");
        if (handler != null) {
            handler.sendEmptyMessage(2);
            // Polls every 100 ms until message 2 has run.
            while (logging) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Quitting the looper ends the HandlerThread. Clearing handler lets a later start
            // request build a new one.
            looper.quit();
            looper = null;
            handler = null;
            Log.i(logTag, "stopSelf() called");
            stopSelf();
        }
    }

    static class LogcatHandler extends Handler {

        private Process process;
        private Thread thread;
        private String command;
        private String[] commandArgs;

        LogcatHandler(Looper looper) {
            super(looper);
        }

        public void setCommand(String command) {
            this.command = command;
            this.commandArgs = null;
        }

        private void setCommandArgs(String... commandArgs) {
            this.commandArgs = commandArgs;
            this.command = null;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(logTag, "LogcatHandler:handleMessage() called");
            switch (msg.what) {
                case 1:
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                process = commandArgs != null
                                        ? Runtime.getRuntime().exec(commandArgs)
                                        : Runtime.getRuntime().exec(command);
                                for (; ; ) {
                                    Thread.sleep(100);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                // message 2 may have come before exec gave the process: end it here too
                                Process started = process;
                                if (started != null) {
                                    started.destroy();
                                }
                            }
                        }
                    });
                    thread.start();
                    // Set on the handler thread right after the worker starts, before the process
                    // may exist; message 2 destroys the process only if exec gave one.
                    logging = true;
                    break;
                case 2:
                    // thread is non-null here because message 1 is handled first. The interrupt
                    // ends the worker's sleep loop.
                    thread.interrupt();
                    if (process != null) {
                        process.destroy();
                    }
                    process = null;
                    logging = false;
                    break;
            }
        }
    }
}
