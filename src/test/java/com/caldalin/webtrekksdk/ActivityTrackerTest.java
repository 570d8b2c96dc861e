package com.caldalin.webtrekksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    @Test
    public void theTrackerFollowsTheAppsScreensForTheEvents() {
        TrackingEngine engine = TrackingEngine.getInstance();
        engine.init(RuntimeEnvironment.getApplication());

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        engine.trackPage("Home");
        engine.trackEvent("CHIAMATA", "CENSITO", null);

        List<String> session = engine.getSession();
        assertEquals("page=Home", session.get(session.size() - 2));
        assertEquals("event=CHIAMATA/CENSITO on " + Activity.class.getName(), session.get(session.size() - 1));

        // back in the foreground after the last screen stopped: a new session
        screen.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(engine.getSession().isEmpty());
    }
}
