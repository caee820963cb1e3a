/*
 * Shows the terms-of-use screen. onCreateView inflates the layout, makes the links in the policy
 * text clickable and paints the root layout white. onActivityCreated then casts the host to
 * MainActivity and sets its title bar, so the host must be a MainActivity.
 */
package com.zennolor.automotive.caravremote.s.appinfo;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.automotive.caravremote.s.MainActivity;
import com.zennolor.automotive.caravremote.s.R;

/**
 * Display Policy Of Use Fragment Class
 *
 */
public class FrgmTermOfUse extends Fragment{

    /**
     * User Policy Link text's ResID
     */
    private static final int RESID_TEXT_USER_POLICY = R.id.tv_user_policy;
    /**
     * User Policy Link Mask
     *
     * {@link Linkify#ALL} links web URLs, e-mail addresses,
     * phone numbers and map addresses.
     */
    private static final int LINK_MASKS = Linkify.ALL;
    /**
     * MainActivity.
     */
    private MainActivity activity;
    /**
     * layout at frgm_term_of_use.
     */
    private LinearLayout termLayout = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // For any other host the cast fails; the stack trace is printed and a new
        // ClassCastException with a clearer message is thrown.
        try {
            activity = (MainActivity) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new ClassCastException("activity must be MainActivity");
        }
        activity.updateTitleBar(getString(R.string.app_info_item2), getString(R.string.header_info));
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View ret = inflater.inflate(R.layout.frgm_term_of_use, container, false);
        if(null != ret){
            View v;
            // Add link to Policy Of Use
            v = ret.findViewById(RESID_TEXT_USER_POLICY);
            // The instanceof check also covers a missing view, since findViewById then returns
            // null and null is never an instance; the layout lookup below relies on the same rule.
            if(v instanceof TextView){
                Linkify.addLinks((TextView)v, LINK_MASKS);
            }

            v = ret.findViewById(R.id.frgm_term_of_use);
            if(v instanceof LinearLayout){
                termLayout = (LinearLayout)v;
                termLayout.setBackgroundColor(Color.WHITE);
            }
        }
        return ret;
    }
}
