/*
 * Shows the "what's new" screen inside AgreementActivity. Its confirm button stores the installed
 * version string and then starts MainActivity. Writing this version next to the agreed flag set by
 * FrgmAgreement is what lets AgreementActivity skip the gate on the next launch, until the version
 * changes again. The host is cast to AgreementActivity, so this fragment depends on it.
 */
package com.zennolor.automotive.caravremote.s.startup;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zennolor.automotive.caravremote.s.R;
import com.zennolor.automotive.caravremote.s.RemoconLog;
import com.zennolor.automotive.caravremote.s.utils.AgreementPreferences;
import com.zennolor.automotive.caravremote.s.utils.AppVersion;

/**
 * The FrgmUpdateContent class for what's new screen.<br>
 * <p>
 * Display what's new (change from previous version).
 * </p>
 */
public class FrgmUpdateContent extends Fragment {

    private View rootView;
    /**
     * Set from getActivity() only when confirm is clicked.
     */
    private AgreementActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frgm_update_contents,
                container, false);

        if(rootView != null){
            // If the layout has no Button with this id, no listener is attached and the screen has
            // no confirm path.
            View btn = rootView.findViewById(R.id.btn_confirm);

            if(btn instanceof Button) {
                ((Button) btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // The cast fails if the host is not AgreementActivity.
                            activity = (AgreementActivity) getActivity();

                            // Retrieve version string of this package
                            String versionString = AppVersion.getVersionString(activity.getApplicationContext());

                            // Save retrieved version string
                            SharedPreferences prefs = activity.getSharedPreferences("remotecontrol-pref", Context.MODE_PRIVATE);
                            AgreementPreferences agreementPreferences = new AgreementPreferences(prefs);
                            // The version is stored before startMainActivity finishes the host, so
                            // the next launch sees the new value. A null from getVersionString is
                            // stored as null.
                            agreementPreferences.setAppVersion(versionString);

                            // Logs the "versionCode_versionName" value just stored.
                            RemoconLog.logDebug("versionName: " + versionString);

                            //Start main activity
                            activity.startMainActivity();
                            return;
                        }catch (ClassCastException e){
                            throw e;
                        }
                    }
                });
            }

        }

        // The button listener is attached before the view is returned.
        return rootView;
    }
}
