/*
 * Drives the widget's launch screen under Robolectric with a paused main looper, against a server
 * StubServer starts once for the class. With the toggle extra set, the screen opens a confirmation
 * dialog. Its positive button flips the stored call-detection setting and the enabled state of the
 * call broadcast receiver together. Without the extra, the screen searches around the position
 * LocationProvider holds and hands the reply to the listing screen. Because the looper is paused,
 * the toggle tests idle it after each click so that queued work runs before the assertions.
 */
package it.evrelio.paginebianche;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.paginebianche.callmanager.PbCallBroadcastReceiver;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen the home-screen widget opens: the detection toggle and the people near the device. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WidgetSplashActivityTest {

    @BeforeClass
    public static void startServer() {
        // The search test reads this server's mwrapper request log, so the server must be up
        // before any screen is built.
        StubServer.start();
    }

    @Test
    public void toggleAsksThenTurnsDetectionOn() {
        // The stored setting decides the dialog's wording. False here gives the disabled message
        // and an offer to turn detection on.
        SettingsConfig.getInstance().set("it.evrelio.mobile.detectcall", false);
        WidgetSplashActivity widget = Robolectric.buildActivity(WidgetSplashActivity.class,
                new Intent().putExtra("toggleCallDetectService", true)).setup().get();

        // setup() has already run create, start and resume, so the dialog is on screen by now. The
        // latest alert dialog is the one the toggle extra opened.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = (TextView) ask.findViewById(R.id.alertMessage);
        assertTrue(message.getText().toString().startsWith(widget.getString(R.string.callDetectStatusDisabledMessage)));

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click only posts work to the paused main looper. Idling runs that work; without it
        // the setting would still read false below.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SettingsConfig.getInstance().getBoolean("it.evrelio.mobile.detectcall"));
        // Confirming also changes the receiver component's enabled state in the package manager,
        // so the setting and the component are checked together.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, widget.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(widget, PbCallBroadcastReceiver.class)));
        // without the overlay permission the code asks for it, and the prompt stays on screen
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The permission prompt is still open, so the screen stays alive, unlike the turning-off
        // case below, which finishes at once.
        assertFalse(widget.isFinishing());
    }

    @Test
    public void toggleTurnsDetectionOffAndCloses() {
        // Starting from true, the dialog carries the enabled message and confirming turns
        // detection off.
        SettingsConfig.getInstance().set("it.evrelio.mobile.detectcall", true);
        WidgetSplashActivity widget = Robolectric.buildActivity(WidgetSplashActivity.class,
                new Intent().putExtra("toggleCallDetectService", true)).setup().get();

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) ask.findViewById(R.id.alertMessage)).getText().toString()
                .startsWith(widget.getString(R.string.callDetectStatusEnabledMessage)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(SettingsConfig.getInstance().getBoolean("it.evrelio.mobile.detectcall"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, widget.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(widget, PbCallBroadcastReceiver.class)));
        // Nothing is left to ask after turning detection off, so the screen finishes right after
        // the confirm.
        assertTrue(widget.isFinishing());
    }

    @Test
    public void withoutToggleSearchesPeopleNearby() {
        // without a position there is nothing to search on: the error, and the screen closes
        WidgetSplashActivity blind = Robolectric.buildActivity(WidgetSplashActivity.class, new Intent()).setup().get();
        // The test expects no position to be known yet, so the search fails. The failure arrives
        // asynchronously, so waitUntil polls until the activity finishes.
        AppTestSupport.waitUntil(blind::isFinishing);
        assertEquals(blind.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());

        // the platform's part: a position update reaches the app's location listener
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(9.1900);
        here.setLatitude(45.4642);
        here.setTime(System.currentTimeMillis());
        // The fix goes straight to the LocationProvider singleton, and the next screen built reads
        // it from there.
        LocationProvider.getInstance().onLocationChanged(here);

        WidgetSplashActivity widget = Robolectric.buildActivity(WidgetSplashActivity.class, new Intent()).setup().get();
        Intent next = AppTestSupport.nextStarted(widget);

        assertEquals(ListingActivity.class.getName(), next.getComponent().getClassName());
        boolean asked = false;
        // Each request logged for mwrapper is scanned, and one must be a /searchpb call carrying
        // both coordinates. The matches are substrings, so lon=9.19 passes whether 9.1900 is sent
        // as 9.19, 9.190 or 9.1900.
        for (String hit : StubServer.hits("mwrapper")) {
            asked |= hit.contains("/searchpb") && hit.contains("lon=9.19") && hit.contains("lat=45.46");
        }
        // The whole hit list is the failure message, so a miss shows every request the server saw.
        assertTrue(StubServer.hits("mwrapper").toString(), asked);
    }
}
