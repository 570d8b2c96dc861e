package com.caldalin.webtrekksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import it.evrelio.paginebianche.ZipActivity;
import it.evrelio.paginebianche.utils.AnalyticsManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    @Test
    public void theAppsScreensAndEventsReachTheTracker() {
        // the Application starts the engine; a screen of the app tracks itself through AnalyticsManager
        ActivityController<ZipActivity> screen = Robolectric.buildActivity(ZipActivity.class).setup();
        AnalyticsManager.getInstance().track(new AnalyticsManager.Event("CHIAMATA", "CENSITO", null));

        List<String> session = TrackingEngine.getInstance().getSession();
        assertEquals("page=ZipActivity", session.get(session.size() - 2));
        assertEquals("event=CHIAMATA/CENSITO on " + ZipActivity.class.getName(), session.get(session.size() - 1));

        // back in the foreground after the last screen stopped: a new session
        screen.pause().stop();
        Robolectric.buildActivity(ZipActivity.class).create().start();
        assertTrue(TrackingEngine.getInstance().getSession().isEmpty());
    }
}
