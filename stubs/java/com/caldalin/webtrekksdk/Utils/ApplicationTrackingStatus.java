// A stand-in for the tracking SDK's ApplicationTrackingStatus (not the real SDK): it follows the
// app's activities, so the engine knows the screen on top and whether the app is in the foreground.
package com.caldalin.webtrekksdk.Utils;

import android.app.Activity;
import android.os.Bundle;

public class ApplicationTrackingStatus {

    private int startedActivities;
    private String currentActivityName;

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityDestroyed(Activity activity) {
        if (activity.getClass().getName().equals(currentActivityName) && startedActivities == 0) {
            currentActivityName = null;
        }
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        currentActivityName = activity.getClass().getName();
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityStarted(Activity activity) {
        startedActivities++;
        currentActivityName = activity.getClass().getName();
    }

    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    /** true while at least one activity of the app is started */
    public boolean isInForeground() {
        return startedActivities > 0;
    }

    public String getCurrentActivityName() {
        return currentActivityName;
    }
}
