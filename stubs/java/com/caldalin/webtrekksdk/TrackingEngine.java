// A stand-in for the tracking SDK's engine (not the real SDK). init(Application) registers the SDK's
// ActivityTracker with the app, as the SDK does when it starts; pages and events are kept for the
// running session and written to the log, since the SDK's tracking server can't be had here.
package com.caldalin.webtrekksdk;

import android.app.Application;
import android.util.Log;

import com.caldalin.webtrekksdk.Utils.ApplicationTrackingStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackingEngine {

    private static final String TAG = "Webtrekk";
    private static TrackingEngine instance;

    private ApplicationTrackingStatus trackingStatus;
    private Application application;
    private boolean inForeground;
    private final List<String> session = new ArrayList<>();

    public static synchronized TrackingEngine getInstance() {
        if (instance == null) {
            instance = new TrackingEngine();
        }
        return instance;
    }

    /** Starts the engine once for the app: from then on its activities are followed. */
    public synchronized void init(Application application) {
        if (this.application != application) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(new ActivityTracker(this));
        }
    }

    void registerTrackingStatus(ApplicationTrackingStatus status) {
        trackingStatus = status;
    }

    /** A screen seen by the user */
    public synchronized void trackPage(String page) {
        add("page=" + page);
    }

    /** An event; label may be null */
    public synchronized void trackEvent(String category, String action, String label) {
        add("event=" + category + "/" + action + (label != null ? "/" + label : "")
                + (trackingStatus != null && trackingStatus.getCurrentActivityName() != null
                ? " on " + trackingStatus.getCurrentActivityName() : ""));
    }

    /** What was tracked since the app last came to the foreground */
    public synchronized List<String> getSession() {
        return Collections.unmodifiableList(new ArrayList<>(session));
    }

    synchronized void onAppForeground() {
        if (!inForeground) {
            inForeground = true;
            session.clear();
            Log.i(TAG, "session start");
        }
    }

    synchronized void onAppBackground() {
        if (inForeground && trackingStatus != null && !trackingStatus.isInForeground()) {
            inForeground = false;
            Log.i(TAG, "session end: " + session.size() + " requests");
        }
    }

    synchronized void onActivityDestroyed() {
        if (trackingStatus != null && !trackingStatus.isInForeground()) {
            Log.d(TAG, "no activity left on screen");
        }
    }

    private void add(String request) {
        session.add(request);
        Log.i(TAG, request);
    }
}
