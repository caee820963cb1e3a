/*
 * Shows the terms text in an ObservableScrollView and keeps Accept disabled until the vertical
 * scroll offset reaches scrollThreshold, which AgreementActivity writes from its window-focus
 * callback. Accept commits the agreed flag and asks the host to show the update screen. Cancel
 * finishes the host without writing anything, so the gate appears again on the next launch. The
 * host is cast to AgreementActivity, so this fragment only works inside it.
 */
package com.zennolor.automotive.caravremote.s.startup;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.automotive.caravremote.s.R;
import com.zennolor.automotive.caravremote.s.utils.AgreementPreferences;
import com.zennolor.automotive.caravremote.s.utils.ObservableScrollView;

/**
 * The FrgmAgreement class for user's agreement for terms and conditions.<br>
 * <p>
 * Provide user's agreement for terms and conditions.
 * </p>
 */
public class FrgmAgreement extends Fragment implements View.OnClickListener {

    /**
     * Inflated layout, also returned to the framework.
     */
    private View rootView;

    //UI Components
    public ObservableScrollView scrollView;
    private TextView policyText;
    private Button acceptButton;
    private Button cancelButton;

    /**
     * Filled from getActivity() only inside onClick.
     */
    AgreementActivity activity;

    /**
     * Stays 0 until AgreementActivity sets it, and since 0 <= any y, the first scroll event before
     * that enables Accept.
     */
    public int scrollThreshold; //Maximum scrolling position

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frgm_agreement_scr,
                container, false);

        if(rootView != null) {

            //Scroll event detection for Accept button enable/Disable
            scrollView = (ObservableScrollView) rootView.findViewById(R.id.user_policy_scroll_view);
            // Once enabled, Accept is never disabled again by this listener.
            scrollView.setOnScrollViewListener(new ObservableScrollView.OnScrollViewListener() {
                @Override
                public void onScrolled(ObservableScrollView view, int x, int y, int oldx, int oldy) {
                    // y is the absolute vertical scroll position reported by ObservableScrollView.
                    if (scrollThreshold <= y) {
                        acceptButton.setEnabled(true);
                    }
                }
            });

            //Set button OnClick event handler
            acceptButton = (Button) rootView.findViewById(R.id.accept_button);
            acceptButton.setOnClickListener(this);
            // Starts disabled, and only the scroll listener above enables it.
            acceptButton.setEnabled(false);

            cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(this);

            policyText = (TextView) rootView.findViewById(R.id.tv_user_policy);

            // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
            // the text into clickable links.
            Linkify.addLinks(policyText, Linkify.ALL);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Accept and Cancel are checked with separate ifs, and the ids differ, so one click runs
        // at most one branch.
        if(v.getId() == R.id.accept_button){
            try {
                //Save agreement state to shared preference
                activity = (AgreementActivity) getActivity();
                // Same preference file that AgreementActivity reads at launch, so the flag written
                // here decides the next start.
                final SharedPreferences prefs = activity.getSharedPreferences("remotecontrol-pref", Context.MODE_PRIVATE);

                final AgreementPreferences agreementPreferences = new AgreementPreferences(prefs);

                //Save agreement state to shared preference as true
                agreementPreferences.setAgreed(true);

                //Show What's new screen
                activity.showFragment(R.layout.frgm_update_contents);

            }catch (ClassCastException e){
                throw e;
            }
        }
        if(v.getId() == R.id.cancel_button){
            //Exit from the App
            try{
                activity = (AgreementActivity) getActivity();
                // Finishing without a write leaves isAgreed false.
                activity.finish();
            }catch (ClassCastException e)
            {
                throw e;
            }
        }
    }
}
