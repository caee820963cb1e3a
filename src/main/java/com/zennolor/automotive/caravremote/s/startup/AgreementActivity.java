/*
 * Decides at launch whether the user must pass the terms gate, and either forwards straight to
 * MainActivity or hosts the gate screens in R.id.fragment_container. It goes straight to
 * MainActivity only when the agreed flag is set and the stored version string equals the installed
 * one. Otherwise the flow runs from FrgmAgreement to FrgmUpdateContent to MainActivity, with the
 * fragments calling back into showFragment and startMainActivity. ActiveClassHolder is the shared
 * state: it is set to this class while the gate is up and cleared on leaving or destroy, so a
 * relaunch during the gate is redirected rather than duplicated.
 */
package com.zennolor.automotive.caravremote.s.startup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.zennolor.automotive.caravremote.s.MainActivity;
import com.zennolor.automotive.caravremote.s.R;
import com.zennolor.automotive.caravremote.s.utils.ActiveClassHolder;
import com.zennolor.automotive.caravremote.s.utils.AgreementPreferences;
import com.zennolor.automotive.caravremote.s.utils.AppVersion;

/**
 * The AgreementActivity class for user's agreement for terms and conditions.<br>
 * <br>
 * The agreement status is stored into {@link SharedPreferences} with
 * {@link AgreementPreferences}.
 *
 * @see AgreementPreferences
 *
 */
public class AgreementActivity extends Activity {

    /**
     * Fragment last chosen by showFragment, or restored on recreation, which onWindowFocusChanged
     * inspects; it stays null until showFragment gets a known id.
     */
    private Fragment currentFragment;
    /**
     * 0 marks the agreement screen and 1 the update screen; onBackPressed lets back through only
     * on 1.
     */
    private int currentScreen = 0;

    /**
     * Start Main Activity
     * <p>
     * Start {@link MainActivity}
     */
    public void startMainActivity() {

        // Clears the holder before leaving so that the next launch of this activity runs the
        // agreement check again instead of being forwarded to this class.
        ActiveClassHolder.getInstance().setActiveClass(null);

        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("IS_START_ALONE", true);
        startActivity(intent);
        // Zero enter and exit animations make the switch to MainActivity look instant.
        overridePendingTransition(0,0);

        // Finishing removes the gate from the task, so back from MainActivity does not return
        // here.
        finish();
    }

    /**
     * Show Fragment
     * <p>
     * Show each agreement screen Fragment.
     *
     * @param id Screen ID ({@link R.layout#frgm_agreement_scr}/{@link R.layout#frgm_update_contents} )
     */
    public void showFragment(int id){

        // Any other id leaves both fields as they were.
        switch (id){
            case R.layout.frgm_agreement_scr:
                currentFragment = new FrgmAgreement();
                currentScreen = 0;
                break;
            case R.layout.frgm_update_contents:
                currentFragment = new FrgmUpdateContent();
                currentScreen = 1;
                break;
        }

        // Guards the first call with an unknown id, when there is nothing to commit yet.
        if(currentFragment != null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, currentFragment)
                    .commit();
        }
    }

    /**
     * BackKey operation
     */
    @Override
    public void onBackPressed() {
        // On the agreement screen back is swallowed, so the user must press Accept or Cancel. On
        // the update screen showFragment never adds to the back stack, so the default handling
        // finishes the activity.
        if(currentScreen == 1)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A non-null holder means an activity is already registered as active, for example when
        // the launcher icon is pressed again during the gate. This launch is redirected to that
        // class and finished before any preferences are read.
        if ( ActiveClassHolder.getInstance().getActiveClass() != null ) {

            final Intent intent = new Intent(this, ActiveClassHolder.getInstance().getActiveClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
            overridePendingTransition(0,0);

            finish();
            return;
        }

        // FrgmAgreement and FrgmUpdateContent open the same file name; renaming it in only one
        // place would split the agreement state.
        final SharedPreferences prefs = getSharedPreferences("remotecontrol-pref", MODE_PRIVATE);

        final AgreementPreferences agreementPreferences = new AgreementPreferences(prefs);


        // Get current version string
        final String pkgVersionString = AppVersion.getVersionString(this);

        // Get stored version string
        String versionString = agreementPreferences.getAppVersion();

        // Both checks must pass. For example, stored "5_1.2" against installed "6_1.3" shows the
        // gate again, on the update screen. TextUtils.equals treats two nulls as equal.
        if ( (agreementPreferences.isAgreed()) && (TextUtils.equals(pkgVersionString, versionString)) ) {

            // Start MainActivity directly
            startMainActivity();

            return;
        }else{
            //Store active activity class
            ActiveClassHolder.getInstance().setActiveClass(AgreementActivity.class);

            //Set screen to user policy screen
            setContentView(R.layout.activity_agree);

            // Fragments are added only when the inflated layout has the container.
            if (findViewById(R.id.fragment_container) != null) {

                // On recreation the fragment manager restores the existing fragment, and adding
                // another would stack a duplicate. currentFragment and currentScreen are taken
                // from the restored fragment.
                if (savedInstanceState != null) {
                    currentFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
                    currentScreen = (currentFragment instanceof FrgmUpdateContent) ? 1 : 0;
                    return;
                }

                // If the user has not agreed, the agreement screen is shown; if they agreed but
                // the version changed, only the update screen is shown.
                if(!agreementPreferences.isAgreed()) { //Show agreement screen
                    showFragment(R.layout.frgm_agreement_scr);
                }else{ //show what's new screen
                    showFragment(R.layout.frgm_update_contents);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;

    }

    @Override
    protected void onDestroy() {
        // Clears the holder so that a later launch runs the check instead of redirecting to a
        // destroyed activity.
        ActiveClassHolder.getInstance().setActiveClass(null);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus arrives after layout, so the heights read below are measured values rather than 0.
        super.onWindowFocusChanged(hasFocus);

        //Get LinearLayout Height from Agreement Fragment to calculate Height & Position for scroll threshold
        if(currentFragment instanceof FrgmAgreement) {

            // The threshold is the parent height minus the scroll view height. For example, 1200 −
            // 800 = 400, so Accept enables once the vertical scroll offset reaches 400.
            View root = findViewById(R.id.user_policy_layout);

            if (root instanceof LinearLayout) {
                LinearLayout linearLayout = ((LinearLayout) root);

                int parentLinearLayoutHeight = linearLayout.getHeight();

                // scrollView is null until the fragment's onCreateView has run.
                if (((FrgmAgreement) currentFragment).scrollView != null) {
                    int scrollview_height = ((FrgmAgreement) currentFragment).scrollView.getHeight();
                    ((FrgmAgreement) currentFragment).scrollThreshold = parentLinearLayoutHeight - scrollview_height;
                }
            }
        }
    }
}
