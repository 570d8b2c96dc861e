/*
 * Base activity that ties the shared LocationProvider to the activity lifecycle, tracks the tag of
 * the fragment last shown, and sets common navigation and input behaviour. The provider is
 * connected in onCreate and onStart and stopped in onStop, and ActivityTracker hears each start
 * and stop. Fragments go through attachFragment, either directly or through the deprecated
 * showFragment overloads that build the fragment by class name. The current fragment tag survives
 * recreation through the saved state bundle and is cleared when a new intent arrives.
 */
package it.evrelio.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import it.evrelio.core.service.LocationProvider;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Tag of the fragment last attached, saved under the "currentFragment" key and restored in
     * onCreate.
     */
    private String currentFragment;
    private LocationProvider service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = LocationProvider.getInstance();
        service.buildApiClient();
        service.connect();
        // On a fresh start there is no bundle, so currentFragment stays null.
        if (savedInstanceState != null && savedInstanceState.getString("currentFragment") != null) {
            setCurrentFragment(savedInstanceState.getString("currentFragment"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replace the stored intent so later getIntent calls see the new one, such as the
        // deep-link check in onOptionsItemSelected.
        setIntent(intent);
        setCurrentFragment(null);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("currentFragment", currentFragment);
        super.onSaveInstanceState(outState);
    }

    @Deprecated
    public Fragment showFragment(String clazzName, Bundle args, int fragmentBlockId) {
        return showFragment(getSupportFragmentManager(), clazzName, args, fragmentBlockId);
    }

    @Deprecated
    public Fragment showFragment(FragmentManager fm, String clazzName, Bundle args, int fragmentBlockId) {
        return showFragmentByClass(fm, clazzName, args, fragmentBlockId, clazzName, true);
    }


    @Deprecated
    public Fragment showFragment(String clazzName, Bundle args, int fragmentBlockId, boolean addToBackStack) {
        // The class name doubles as the tag here.
        return showFragment(clazzName, args, fragmentBlockId, clazzName, addToBackStack);
    }


    @Deprecated
    public Fragment showFragment(String clazzName, Bundle args, int fragmentBlockId, String tagFragment, boolean addToBackStack) {
        return showFragmentByClass(getSupportFragmentManager(), clazzName, args, fragmentBlockId, tagFragment, addToBackStack);
    }

    /**
     * Replaces whatever is in the container with the given fragment. Null args become an empty
     * Bundle, so the fragment always has arguments. commit schedules the transaction rather than
     * running it at once, yet currentFragment is updated right away.
     */
    public Fragment attachFragment(Fragment fragment, Bundle args, String tagFragment, int fragmentBlockId, String backStack, boolean addToBackStack) {
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        ft.replace(fragmentBlockId, fragment, tagFragment);
        if (addToBackStack) {
            ft.addToBackStack(backStack);
        }
        // Commit the ft
        ft.commit();
        setCurrentFragment(tagFragment);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    public Fragment showFragmentByClass(FragmentManager fm, String clazzName, Bundle args, int fragmentBlockId, String tagFragment, boolean addToBackStack) {
        Fragment fragment = null;
        try {
            Class<? extends Fragment> clazz = (Class<? extends Fragment>) Class.forName(clazzName);
            fragment = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            throw new IllegalArgumentException(clazzName, e);
        }
        return attachFragment(fragment, args, clazzName, fragmentBlockId, tagFragment, addToBackStack);
    }

    public String getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(String currentFragment) {
        this.currentFragment = currentFragment;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuild the client if it is missing, then connect on every start, matching the stop in
        // onStop.
        if (service == null) {
            service = LocationProvider.getInstance();
            service.buildApiClient();
        }
        service.connect();
        ActivityTracker.getInstance().activityStarted();
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (service != null) {
            service.stop();
        }
        ActivityTracker.getInstance().activityStopped();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation: finish when no parent is declared, build a fresh task stack when
                // required or when this root activity was opened with the deep-link action, and
                // otherwise return to the existing parent.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent == null) {
                    finish();
                } else if (NavUtils.shouldUpRecreateTask(this, upIntent) || (isTaskRoot() && "it.evrelio.intent.action.ACTION_FROMDEEPLINK".equals(getIntent().getAction()))) {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs the default back behaviour, bypassing the override below.
     */
    public void handleBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With one back-stack entry or none, the activity finishes instead of popping, so the
        // first fragment is never popped on its own. handleBackPressed skips this rule.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = getCurrentFocus();

        // Hide the keyboard unless the touch falls inside the focused EditText
        if (view != null && (!(view instanceof EditText) || !isTouchInside(ev, view))) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Strict bounds on screen coordinates, so edges count as outside. For a view at (100, 200)
     * that is 50 wide, rawX 100 is outside and 120 is inside as long as rawY is also within the
     * height.
     */
    private boolean isTouchInside(MotionEvent ev, View v) {
        int viewCoordinates[] = new int[2];
        v.getLocationOnScreen(viewCoordinates);
        return ev.getRawX() > viewCoordinates[0] && ev.getRawY() > viewCoordinates[1] && ev.getRawX() < viewCoordinates[0] + v.getWidth() && ev.getRawY() < viewCoordinates[1] + v.getHeight();
    }

}
