/*
 * Keeps one process-wide count of started activities. activityStarted adds one and activityStopped
 * takes one away. Both are synchronized on the single instance.
 */
package it.evrelio.core.activity;

/**
 * Conta le activity visibili, per sapere se l'app è in primo piano.
 */
public class ActivityTracker {

    private static ActivityTracker instance;

    private int startedActivities = 0;

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    private ActivityTracker() {
    }

    public synchronized void activityStarted() {
        startedActivities++;
    }

    public synchronized void activityStopped() {
        // An unmatched stop is ignored, so the count never goes below zero.
        if (startedActivities > 0) {
            startedActivities--;
        }
    }
}
