package it.evrelio.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.evrelio.core.task.MWrapperTask;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
}
