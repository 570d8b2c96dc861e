package it.evrelio.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import it.evrelio.core.task.MWrapperTask;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.paginebianche.DetailActivity;
import it.evrelio.paginebianche.actions.DetailResponseHandler;
import it.evrelio.paginebianche.tasks.DetailTask;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings start from the file shipped in res/raw; what the user sets is kept in the
 * SharedPreferences and outlives the config object; removing it brings the shipped value back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsConfigTest {

    @Before
    public void freshConfig() throws Exception {
        newInstance();
    }

    @After
    public void restore() {
        SettingsConfig.getInstance().remove("it.evrelio.mobileenvironment");
    }

    @Test
    public void chosenEnvironmentPersistsAndFallsBackToShipped() throws Exception {
        SettingsConfig config = SettingsConfig.getInstance();
        assertEquals("http.mwrapper.secure", MWrapperTask.getEndpoint());
        // No "environment" key: the env is already part of the service key, not added again.
        assertNull(config.getEnvironment());
        assertEquals("http://localhost:18080/web", config.buildUrl("http.browsing"));

        config.set("it.evrelio.mobileenvironment", "test");
        newInstance();
        assertEquals("http.mwrapper.test", MWrapperTask.getEndpoint());
        assertEquals("http://localhost:18080/mwrapper/test", SettingsConfig.getInstance().getUrl(MWrapperTask.getEndpoint()));

        SettingsConfig.getInstance().remove("it.evrelio.mobileenvironment");
        newInstance();
        assertEquals("http.mwrapper.secure", MWrapperTask.getEndpoint());
    }

    /** As after a restart of the app: the singleton is built again from storage. */
    private static void newInstance() throws Exception {
        Field instance = SettingsConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void recentDetailOpensWithoutServer() {
        SettingsConfig.getInstance().set("it.evrelio.mobile.recents.results",
                "{\"status\":\"200\",\"results\":[{\"id\":\"R1\",\"name\":\"Verdi Anna\"},{\"id\":\"R2\",\"name\":\"Neri Luca\"}]}");
        try {
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            new DetailTask(activity, new DetailResponseHandler(activity))
                    .startRequest(new Request("detailpb").setParam("id", "R2").setParam("lon", "9.19").setParam("lat", "45.46"));

            // No request is sent: the stored result opens at once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
            Response response = (Response) next.getSerializableExtra("response");
            assertEquals("Neri Luca", response.getDetail().getName());
            assertEquals(9.19f, response.getLongitude(), 0.0001f);
        } finally {
            SettingsConfig.getInstance().remove("it.evrelio.mobile.recents.results");
        }
    }
}
