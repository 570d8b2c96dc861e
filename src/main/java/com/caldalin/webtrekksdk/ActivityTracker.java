/*
 * Relays Android activity lifecycle callbacks to one ApplicationTrackingStatus instance, and for
 * start, stop and destroy also to the TrackingEngine. The constructor hands that same status
 * instance to the engine. Every relaying callback updates the status first, so by the time the
 * engine is notified the event is already recorded there.
 */
package com.caldalin.webtrekksdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.caldalin.webtrekksdk.Utils.ApplicationTrackingStatus;

class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private final ApplicationTrackingStatus trackingStatus = new ApplicationTrackingStatus();
    private final TrackingEngine tracker;

    public ActivityTracker(TrackingEngine tracker) {
        this.tracker = tracker;
        this.tracker.registerTrackingStatus(trackingStatus);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        trackingStatus.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        trackingStatus.onActivityDestroyed(activity);
        tracker.onActivityDestroyed();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        trackingStatus.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trackingStatus.onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        trackingStatus.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        trackingStatus.onActivityStarted(activity);
        // Called on every activity start, not only the first, so a switch between two activities
        // also reaches the engine as a foreground event.
        tracker.onAppForeground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        trackingStatus.onActivityStopped(activity);
        tracker.onAppBackground();
    }
}
