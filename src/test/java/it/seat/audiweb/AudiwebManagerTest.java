/*
 * Checks the measurement SDK's lifecycle through its log lines under the AppSdk tag. The
 * application's start loads the metadata with the app's section, an activity coming up reports the
 * foreground, and the same activity paused and stopped reports the background.
 */
package it.seat.audiweb;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AudiwebManagerTest {

    /**
     * Joins every message logged so far under AppSdk, one per line. ShadowLog keeps earlier lines,
     * so later checks still see them.
     */
    private static String sdkLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppSdk")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void theAppStartsTheMeasurementAndReportsForegroundAndBackground() {
        // the Application started it: the SDK has the app's configuration and the metadata
        shadowOf(getMainLooper()).idle();
        String log = sdkLog();
        assertTrue(log, log.contains("loadMetadata") && log.contains("\"section\":\"app-android-it\""));

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(sdkLog(), sdkLog().contains("app in foreground"));
        // Pausing and stopping the only activity is what sends the app to the background.
        screen.pause().stop();
        assertTrue(sdkLog(), sdkLog().contains("app in background"));
    }
}
