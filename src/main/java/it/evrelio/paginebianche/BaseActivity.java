/*
 * Shared base for the app's screens. onCreate sets up the support action bar with an up indicator,
 * a title and no elevation, and fixes portrait orientation unless the R.bool.is_tablet resource is
 * true. onResume starts analytics tracking and registers the intent data with the conversion
 * reporters, and onPause stops tracking, so each visible period of an activity is bracketed by a
 * start/stop pair. showFragment always passes false as the parent's fourth argument, and Back goes
 * to handleBackPressed.
 */
package it.evrelio.paginebianche;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import it.evrelio.paginebianche.utils.AnalyticsManager;

/**
 * Activity base: configura l'action bar, blocca l'orientamento verticale
 * sugli smartphone e gestisce il tracciamento analytics.
 *
 */
public class BaseActivity extends it.evrelio.core.activity.BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar is used without a null check, so every subclass needs a theme that
		// provides a support action bar.
		final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_down_float);
		actionBar.setElevation(0.0f);
		
		boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
		
		if (!isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
	}

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().startTracking(this);

        com.google.ads.conversiontracking.AdWordsConversionReporter.registerReferrer(getApplicationContext(), getIntent().getData());
        com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(getApplicationContext(), "YOUR_CONVERSION_ID");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().stopTracking(this);
    }
    
    @Override
    public Fragment showFragment(String fragmentTag, Bundle args, int containerId) {
        return super.showFragment(fragmentTag, args, containerId, false);
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    public static BaseActivity getBaseActivity(Fragment fragment) {
        // Returns null when the fragment is detached; throws ClassCastException if the host
        // activity is not this type.
        return (BaseActivity) fragment.getActivity();
    }
}
