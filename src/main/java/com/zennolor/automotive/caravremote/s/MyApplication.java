package com.zennolor.automotive.caravremote.s;

import app.welleza.remotecontrol.RemoteControlSession;

import com.zennolor.asc.cse.lch.drivepassbase.DrivePassApplication;

public class MyApplication extends DrivePassApplication {
    /** The object that operates the function provided by the Car AV remote control */
    private RemoteControlSession remoteControlSession = null;

    /** get WelleZa and IRemoteControl mixin */
    public RemoteControlSession getRemoteControlSession() {
        return this.remoteControlSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.remoteControlSession = new RemoteControlSession();
        this.remoteControlSession.attachToApplication(this);
    }
}
