/*
 * Calls the Application's onCreate directly, after removing the stored app version and the
 * call-detection setting, to test the migration that depends on the telephony feature. On a phone
 * it turns detection on, enables PbCallBroadcastReceiver and stores appversion 46. A second
 * onCreate at the same version leaves the user's changed setting alone. Without telephony, the
 * setting stays false.
 */
package it.evrelio.paginebianche;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.evrelio.core.service.SettingsConfig;
import it.evrelio.paginebianche.callmanager.PbCallBroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of the Application: the call-settings migration runs once per new version. */
@RunWith(RobolectricTestRunner.class)
public class PagineBiancheTest {

    @Test
    public void firstStartOnAPhoneTurnsCallDetectionOnOnce() {
        PagineBianche app = (PagineBianche) RuntimeEnvironment.getApplication();
        // The migration's result depends on this feature, so it is set before onCreate.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        SettingsConfig config = SettingsConfig.getInstance();
        // With no stored version, onCreate treats this start as the first one of a new version.
        config.remove("appversion");
        config.remove("it.evrelio.mobile.detectcall");

        app.onCreate();

        assertTrue(config.getBoolean("it.evrelio.mobile.detectcall"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, PbCallBroadcastReceiver.class)));
        // The version is read back with 0 as its default, so 46 here means onCreate wrote it.
        assertEquals(46, config.get("appversion", 0));

        // the user's choice stays at the next start of the same version
        config.set("it.evrelio.mobile.detectcall", false);
        // The stored version now matches, so the migration does not run again and false stays.
        app.onCreate();
        assertFalse(config.getBoolean("it.evrelio.mobile.detectcall"));
    }

    @Test
    public void withoutTelephonyDetectionIsNotMigratedOn() {
        PagineBianche app = (PagineBianche) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        SettingsConfig config = SettingsConfig.getInstance();
        config.remove("appversion");
        config.remove("it.evrelio.mobile.detectcall");

        app.onCreate();

        // false here covers both an unset setting and one set to false.
        assertFalse(config.getBoolean("it.evrelio.mobile.detectcall"));
    }
}
