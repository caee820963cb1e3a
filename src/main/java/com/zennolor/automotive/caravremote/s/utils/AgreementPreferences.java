/*
 * Reads and writes two values in the given preferences: the terms-agreed flag and the version
 * string last confirmed on the update screen. Each setter opens an editor and commits
 * synchronously, so the value is saved before the method returns. AgreementActivity compares both
 * values at the next launch.
 */
package com.zennolor.automotive.caravremote.s.utils;

import android.content.SharedPreferences;

/**
 * The AgreementPreferences class to store agreement status.<br>
 * <p>
 * Store/Get agreement status to/from Preference so user doesn't need to agree next start.
 * </p>
 */
public class AgreementPreferences {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Constructor for AgreementPreferences
     * @param prefs Preference
     */
    public AgreementPreferences(SharedPreferences prefs) {
        super();
        this.prefs = prefs;
    }

    /**
     * Get agreement state from Preference.
     * <p>
     * Get agreement state from {@link SharedPreferences}
     *
     * @return agreement state
     */
    public boolean isAgreed() {

        // Defaults to false, so a fresh install always sees the agreement screen.
        return prefs.getBoolean(
                "KEY_AGREEMENT_STATUS",
                false);
    }

    /**
     * Get stored App version.
     * <p>
     * Get stored App version string from {@link SharedPreferences}
     *
     * @return App version
     */
    public String getAppVersion() {

        // Null until the update screen has been confirmed once.
        return prefs.getString("KEY_APP_VERSION", null);
    }

    /**
     * Set agreement state to Preference
     * <p>
     * Set agreement state as true/false to {@link SharedPreferences}
     *
     * @param value agreed/not agreed
     */
    public void setAgreed(boolean value) {

        // A new editor is opened per call.
        editor = prefs.edit();
        editor.putBoolean("KEY_AGREEMENT_STATUS", value);
        // The synchronous commit means a restart right after this call still sees the new value.
        editor.commit();
    }

    /**
     * Set AppVersion string to Preference
     * <p>
     * Set AppVersion string to {@link SharedPreferences}
     *
     * @param appVersion App version string
     */
    public void setAppVersion(String appVersion) {

        editor = prefs.edit();
        editor.putString("KEY_APP_VERSION", appVersion);
        editor.commit();
    }
}
