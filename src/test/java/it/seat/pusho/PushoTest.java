/*
 * Tests push registration and push notifications. A registration is observed by running the
 * PushoRegistrationIntentService start that the app asked for, then reading the JSON bodies the
 * server received for this device's InstanceID. A message is delivered by starting
 * PushoGcmListenerService with a RECEIVE intent, and its notification's content intent is then
 * sent to see which activity opens. A second app start with the same token is expected to send
 * nothing, while a token refresh sends a second registration.
 */
package it.seat.pusho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import it.evrelio.paginebianche.SplashActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushoTest {

    /**
     * Compared exactly against the recorded hits, so it carries no query string.
     */
    private static final String REGISTER = "/pusho/api/public/device/register/directory-android";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Runs the registration service the app started, as the system would. */
    private static void runStartedRegistration(Application app) {
        Intent started = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            // Keeps the last start of the registration service, matched by component.
            if (new ComponentName(app, PushoRegistrationIntentService.class).equals(intent.getComponent())) {
                started = intent;
            }
        }
        // Fails only when no registration start was asked for at all, even if that start then
        // sends nothing.
        assertNotNull("registration service not started", started);
        // Cleared so the next call finds only a start made after this one.
        shadowOf(app).clearStartedServices();
        // handleIntent runs the service's work on the test thread, before the checks read the
        // server's bodies.
        Robolectric.buildIntentService(PushoRegistrationIntentService.class, started).create().handleIntent();
    }

    /** The registrations of this device the push server received, oldest first */
    private static List<JsonObject> registrations(Application app) {
        // Bodies are matched by this device's InstanceID, so registrations of other devices that
        // the server logged do not count.
        String uuid = InstanceID.getInstance(app).getId();
        List<JsonObject> devices = new ArrayList<>();
        // Each matching body is parsed as a JSON object, in the order the server received them.
        for (String body : StubServer.bodies("pusho")) {
            if (body.contains(uuid)) {
                devices.add(new JsonParser().parse(body).getAsJsonObject());
            }
        }
        return devices;
    }

    @Test
    public void appStartRegistersTheDeviceOnceWhileTheTokenStays() {
        Application app = RuntimeEnvironment.getApplication();

        // The application's start asked for a registration, and running it sends the first one.
        runStartedRegistration(app);
        List<JsonObject> devices = registrations(app);
        assertEquals(1, devices.size());
        assertTrue(StubServer.hits("pusho").contains(REGISTER));
        // The body carries the app's version and the InstanceID as uuid.
        assertEquals("4.6", devices.get(0).get("appVersion").getAsString());
        assertEquals(InstanceID.getInstance(app).getId(), devices.get(0).get("uuid").getAsString());

        // the next start of the app, same token: not registered again
        PushoBootstrap.start(app);
        runStartedRegistration(app);
        assertEquals(1, registrations(app).size());
    }

    @Test
    public void aTokenRefreshRegistersAgain() {
        Application app = RuntimeEnvironment.getApplication();
        runStartedRegistration(app);
        String oldToken = registrations(app).get(0).get("token").getAsString();

        // A token refresh, delivered as a start of the listener service, asks for a registration
        // again.
        Robolectric.buildService(PushoInstanceIDListenerService.class).create().startCommand(0, 1);
        runStartedRegistration(app);

        List<JsonObject> devices = registrations(app);
        assertEquals(2, devices.size());
        // devices.get(1) is the newer registration, and its token must differ from the first one.
        assertNotEquals(oldToken, devices.get(1).get("token").getAsString());
    }

    @Test
    public void aReceivedMessageShowsANotificationThatOpensWhatItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/global")
                .putExtra("action", "paginebianche://info/P001")
                .putExtra("message", "Rossi Mario ha aggiornato la scheda");
        // The message carries a sender topic, an action URI and the text to show.
        Robolectric.buildService(PushoGcmListenerService.class, message).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 4600.
        Notification notification = shadowOf(nm).getNotification(4600);
        assertNotNull(notification);
        assertEquals("Rossi Mario ha aggiornato la scheda",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent starts a VIEW intent on the action URI.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("paginebianche://info/P001"), opened.getData());
        // The package manager resolves that intent through the app's intent filters, and the
        // resolved activity must be SplashActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(opened, 0);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
    }

    @Test
    public void aMessageWithoutActionOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/global")
                .putExtra("message", "Nuove funzioni nell'app");
        Robolectric.buildService(PushoGcmListenerService.class, message).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getNotification(4600).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // With no action URI, the notification opens an ACTION_MAIN intent aimed straight at
        // SplashActivity.
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }
}
