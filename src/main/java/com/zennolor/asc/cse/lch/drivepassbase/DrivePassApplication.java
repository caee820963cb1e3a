/*
 * Application object that creates and holds the one WelleZa client shared by all activities, plus
 * a flag recording whether output is currently active.
 */
package com.zennolor.asc.cse.lch.drivepassbase;

import app.dpp.client.DppApplication;
import app.dpp.client.WelleZa;

import android.app.Application;

public class DrivePassApplication extends Application implements DppApplication
{
    private WelleZa client;
    private boolean outputting;

    public WelleZa getClient()
    {
        return this.client;
    }

    public boolean isOutputting()
    {
        return this.outputting;
    }

    public void setOutputting(boolean outputting)
    {
        this.outputting = outputting;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        this.client = new WelleZa();
        // Runs once per process, before any activity's onCreate, so getClient returns an
        // initialised client in every activity.
        this.client.initWithApplication(this);
    }
}
