/*
 * Shows a blocking progress dialog built from one of two layouts and hides it again. Calls are
 * coordinated through the static sShowing flag, which every instance shares. Callers create the
 * dialog with newStyledInstance, call show(activity) and later the static hide(activity). show
 * does nothing while the flag is set, and hide clears the flag even when no fragment is found.
 * Because show's transaction is committed asynchronously, onResume checks the flag again and
 * dismisses a fragment whose hide arrived before it became active.
 */
package it.evrelio.core.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.evrelio.AppResources;
import it.evrelio.core.util.Logger;

public class ProgressDialogFragment extends AppCompatDialogFragment {
    /**
     * Class-wide, so it tracks one dialog across all instances and activities. It is set in show
     * and cleared in hide.
     */
    private static boolean sShowing = false;
    public static ProgressDialogFragment newInstance(boolean translucent) {
        Bundle args = new Bundle();
        // The same key is read back in onCreate. The boolean picks the layout there and the style
        // in newStyledInstance.
        args.putBoolean("ProgressDialogFragment.isPB", translucent);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isProgressBar = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across the activity being recreated, so the flag check in
        // onResume still applies after rotation.
        setRetainInstance(true);
        isProgressBar = getArguments().getBoolean("ProgressDialogFragment.isPB", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return isProgressBar ? inflater.inflate(AppResources.LayoutResources.dialog_progress_pb, container) :
                inflater.inflate(AppResources.LayoutResources.dialog_progress, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // dismiss if a hide was requested while this fragment was not active
        if(!sShowing)
        dismiss();
    }

    public static ProgressDialogFragment newStyledInstance(boolean isPB) {
        ProgressDialogFragment instance = newInstance(isPB);
        if(isPB)
            instance.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        else
            instance.setStyle(STYLE_NO_TITLE, 0);

        // With the dialog non-cancelable, back presses and outside touches do not close it, so
        // only hide or dismiss removes it.
        instance.setCancelable(false);
        return instance;
    }

    public void show(FragmentActivity activity) {
        Logger.debug(ProgressDialogFragment.class.getSimpleName(), "showProgressDialog");
        if(activity != null  && !sShowing ) {
            Logger.debug(ProgressDialogFragment.class.getSimpleName(), "showProgressDialog ... show ");
            String topfragment = ProgressDialogFragment.class.getCanonicalName();
            Fragment top;
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Any fragment already under this tag is removed in the same transaction, so the new
            // dialog replaces it rather than stacking on it.
            if((top = fm.findFragmentByTag(topfragment))!=null) {
                ft.remove(top);
            }
            show(ft, ProgressDialogFragment.class.getCanonicalName());
            // set as soon as the transaction is handed to show, before the fragment is attached; a
            // hide in between still clears it, and onResume() then checks it
            sShowing = true;
        }
    }

    public static void hide(FragmentActivity activity) {
        Logger.debug(ProgressDialogFragment.class.getSimpleName(), "dismissProgressDialog");
        try {
        String topfragment = ProgressDialogFragment.class.getCanonicalName();
            // Dismissing after the activity has saved its state can throw IllegalStateException.
            // That exception is swallowed here, and the flag is still cleared below.
            if (activity.getSupportFragmentManager().findFragmentByTag(topfragment) != null) {
                Logger.debug(ProgressDialogFragment.class.getSimpleName(), "dismissProgressDialog ... found fragment");
                ((ProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(topfragment)).dismiss();
            }
        } catch(IllegalStateException e)
                {
                    // ignored
                }
        // Cleared unconditionally, so a later show goes ahead even if no dialog was found or the
        // dismissal failed.
        sShowing = false;
    }
}
