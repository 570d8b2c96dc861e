package it.evrelio.core.state;

import static org.junit.Assert.assertEquals;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.service.SettingsConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The session user is the one stored in the settings as JSON; tracking requests carry its id.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @After
    public void forgetUser() {
        SettingsConfig.getInstance().remove("ATTR_USER");
    }

    @Test
    public void storedUserIsSessionUserAndTracked() {
        SettingsConfig.getInstance().set("ATTR_USER", "{\"id\":\"u-4711\"}");

        assertEquals("u-4711", SessionManager.getInstance().getUser().getId());
        assertEquals("u-4711", new AndroidShinystatRequest().getParam("UIDSSO"));
    }
}
