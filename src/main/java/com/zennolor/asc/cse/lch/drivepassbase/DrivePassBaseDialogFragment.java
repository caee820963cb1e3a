/*
 * Base dialog fragment that calls the subclass's onCleanup on detach, before the framework's own
 * detach handling runs.
 */
package com.zennolor.asc.cse.lch.drivepassbase;

import android.app.Activity;
import android.app.DialogFragment;

public abstract class DrivePassBaseDialogFragment extends DialogFragment
{
    protected abstract void onCleanup();

    @Override
    public void onDetach()
    {
        this.onCleanup();
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

}
