/*
 * Tests caller ID from the system's call-state broadcast through to what the user sees. phoneState
 * sends the broadcast and picks out the PbCallDetectService start that the receiver asked for. It
 * runs that start in a ServiceController kept for the whole test, so the idle state reaches the
 * same instance that handled the ringing. For a ringing call it also waits until the server has
 * logged a new phone lookup and the AsyncTask pool is idle. The checks then read the floating card
 * from the window manager, the notifications, the stored recents and the server's log of lookups.
 * The looper is paused, so nothing queued on the main thread runs until the test idles it.
 */
package it.seat.callmanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import it.evrelio.callmanager.R;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.paginebianche.SplashActivity;
import it.evrelio.paginebianche.callmanager.PbCallDetectService;
import it.seat.callmanager.draggable.DraggableDialog;
import stubserver.StubServer;

/** Caller ID: the system's PHONE_STATE broadcasts, the lookup on the server stand-in, the card and the notifications. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CallDetectionTest {

    /**
     * Stored with the country prefix. Lookups are counted on the number without it, 0286451201, as
     * the first test does.
     */
    private static final String KNOWN = "+390286451201";      // Rossi Mario, Via Larga 2, Milano
    private static final String SPAM = "0287654321";
    private static final String UNKNOWN = "0299999999";
    private static final String IN_CONTACTS = "0286459977";     // in the phone's contacts only
    /**
     * Used by no other test, so earlier tests do not move its lookup count.
     */
    private static final String OTHER = "0286459988";

    private Application app;
    /**
     * Created on the first broadcast that starts the service and reused by every later one in the
     * same test. It stays null when no broadcast started the service.
     */
    private ServiceController<PbCallDetectService> service;
    /**
     * Each startCommand gets the next id, counting up through the test, including the teardown's.
     */
    private int startId;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SettingsConfig settings = SettingsConfig.getInstance();
        // Turned on again for each test, because detectionOffStopsIt turns it off and the settings
        // outlive a test.
        settings.set("it.evrelio.mobile.detectcall", true);
        // the settings live for the whole run: no recents and no pending summary from other tests
        settings.remove(".detected.calls");
        settings.remove("it.evrelio.mobile.pendingCallNotifications");
    }

    @After
    public void tearDown() {
        if (service != null) {
            // the user dismisses the missed-call notification: the summary starts again empty
            service.withIntent(new Intent(app, PbCallDetectService.class)
                    .setAction("it.seat.callmanager.intent.action.NOTIF_DISMISSED")).startCommand(0, ++startId);
            service.destroy();
        }
    }

    /** The system's broadcast of a call state; runs the service the receiver starts, then waits for the lookup. */
    private void phoneState(String state, String number) {
        Intent broadcast = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            broadcast.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        // Counted before the broadcast, so the wait below can tell a new lookup from the ones
        // earlier tests left in the server's log. An idle state has no number and needs no count.
        int lookups = number == null ? 0 : lookups(CallUtils.stripCountryPrefix(number)).size();
        app.sendBroadcast(broadcast);
        shadowOf(getMainLooper()).idle();
        Intent started = null;
        // The receiver may start other services too. The last start of PbCallDetectService is the
        // one kept.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(PbCallDetectService.class.getName())) {
                started = intent;
            }
        }
        // Cleared so the next call of phoneState sees only the starts made by its own broadcast.
        shadowOf(app).clearStartedServices();
        // No start means the receiver started no service, as with detection off, and service then
        // stays null.
        if (started == null) {
            return;
        }
        // Built and created only once, so a later idle broadcast is delivered to the instance that
        // saw the ringing.
        if (service == null) {
            service = Robolectric.buildService(PbCallDetectService.class, started).create();
        }
        service.withIntent(started).startCommand(0, ++startId);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // the lookup runs on AsyncTask's thread pool and answers on the main thread
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            long end = System.currentTimeMillis() + 10000;
            // Loops for at most 10 seconds while a task still runs on the pool or no new lookup
            // has reached the server. A number that is never looked up, such as the one in the
            // contacts, keeps it looping until the deadline.
            while (System.currentTimeMillis() < end && (pool.getActiveCount() > 0
                    || lookups(CallUtils.stripCountryPrefix(number)).size() == lookups)) {
                idle();
            }
        }
        // One more pass for whatever the start command queued on the main thread.
        idle();
    }

    private static void idle() {
        // Runs the queued main-thread work, gives background threads 20 ms to post their results,
        // then runs those results too.
        shadowOf(getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The lookups of a number the server received, as "tel=<number>&..." */
    private static List<String> lookups(String number) {
        List<String> lookups = new ArrayList<>();
        for (String hit : StubServer.hits("mwrapper")) {
            // Only searchtel hits that carry this number as tel count.
            if (hit.contains("/searchtel?") && hit.contains("tel=" + number)) {
                lookups.add(hit);
            }
        }
        return lookups;
    }

    /** The caller card on screen, if any */
    private CallerCard card() {
        // The card is added straight to the window manager rather than to an activity, so it is
        // looked for among the views held by the window manager's shadow.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            // A DraggableDialog with no child holds no card. The first child of the first dialog
            // that has any child is taken as the card.
            if (view instanceof DraggableDialog && ((DraggableDialog) view).getChildCount() > 0) {
                return (CallerCard) ((DraggableDialog) view).getChildAt(0);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Returns null instead of failing when the view has no such id, as with the spam card,
        // which has no caller name.
        return view == null ? null : view.getText().toString();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Builds one line per notification in the form title|text, which is the shape the assertions
     * match against.
     */
    private String titles() {
        StringBuilder titles = new StringBuilder();
        for (Notification n : notifications()) {
            titles.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append('|')
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return titles.toString();
    }

    private static String recents() {
        // The recents as saved in the settings. The unknown-number test allows this to be null.
        return SettingsConfig.getInstance().get(".detected.calls");
    }

    @Test
    public void aKnownNumberShowsItsCardThenAMissedCallAndARecent() {
        // Counted before the call, so the assertion sees a new lookup whatever earlier tests sent.
        int before = lookups("0286451201").size();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, KNOWN);

        List<String> lookups = lookups("0286451201");
        assertTrue(lookups.size() > before);
        // lookups.get(before) is the first lookup this call made, and it must identify the client
        // as pbwidget.
        assertTrue(lookups.get(before), lookups.get(before).contains("client=pbwidget"));
        CallerCard card = card();
        assertNotNull("no caller card while ringing", card);
        assertEquals("Rossi Mario", text(card, R.id.pb_cm_caller));
        assertTrue(text(card, R.id.pb_cm_address), text(card, R.id.pb_cm_address).startsWith("Via Larga 2"));
        // While ringing there is a card but no notification yet.
        assertTrue(notifications().isEmpty());

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        assertNull("the card stays after the call", card());
        // Ringing followed by idle, with no answer in between, is reported as a missed call whose
        // text names the caller's city.
        assertTrue(titles(), titles().contains("Chiamata persa|Chiamata da Milano"));
        assertTrue(recents(), recents().contains("Rossi Mario"));
    }

    @Test
    public void tappingTheCardOpensTheDetailAndTheNotificationTheReceivedCalls() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, KNOWN);

        // A tap on the contact area opens the listing's detail through SplashActivity and closes
        // the card.
        card().findViewById(R.id.pb_cm_contact_container).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getDataString(), opened.getDataString().startsWith("paginebianche://info/"));
        assertNull("the card closes", card());

        // the missed-call notification opens the received calls
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Sending the content intent starts the service with NOTIF_OPENED. The test delivers that
        // start to the same instance by hand, and the instance then opens the received-calls deep
        // link.
        notifications().get(0).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedService();
        assertEquals("it.seat.callmanager.intent.action.NOTIF_OPENED", tapped.getAction());
        service.withIntent(tapped).startCommand(0, ++startId);
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals("paginebianche://deeplink/recents/incoming_call", opened.getDataString());
    }

    @Test
    public void aSpamNumberIsMarkedAsSpam() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, SPAM);

        CallerCard card = card();
        assertNotNull(card);
        assertNull(card.findViewById(R.id.pb_cm_caller));
        // Only the digits are compared, and only the tail, so spacing and any prefix in the
        // displayed number do not matter.
        assertTrue(text(card, R.id.pb_cm_phone_number).replaceAll("\\D", "").endsWith("287654321"));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // (?s) lets .* cross the newlines between notifications. The title carries the number and
        // the text flags possible spam.
        assertTrue(titles(), titles().matches("(?s).*Chiamata persa da [0-9 +]+\\|Possibile spam.*"));
    }

    @Test
    public void anUnknownNumberShowsJustTheNumber() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, UNKNOWN);
        // A number the server does not know gets no card.
        assertNull(card());

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(notifications().isEmpty());
        assertTrue(recents() == null || recents().isEmpty());
        // nothing is left pending: the service stops
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aNumberInTheContactsIsNotLookedUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // With the permission granted and the provider below registered under the contacts
        // authority, the number is found among the phone's contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        int lookups = lookups(IN_CONTACTS).size();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, IN_CONTACTS);

        // The server saw no new lookup for this number, so the wait in phoneState ran until its
        // 10-second deadline.
        assertEquals(lookups, lookups(IN_CONTACTS).size());
        assertNull(card());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void detectionOffStopsIt() {
        // Turned off before the broadcast. The receiver then starts no service, so phoneState
        // returns early and service stays null.
        SettingsConfig.getInstance().set("it.evrelio.mobile.detectcall", false);
        int lookups = lookups(OTHER).size();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, OTHER);

        assertNull(service);
        assertEquals(lookups, lookups(OTHER).size());
        assertNull(card());
    }

    /** The phone's contacts: one contact */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Uses the projection asked for, or the two PhoneLookup columns when it is null.
            String[] columns = projection != null ? projection
                    : new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only a URI whose digits end with IN_CONTACTS matches. For example, a lookup for
            // 0286459977 gets one row, and any other number gets an empty cursor.
            if (uri.toString().replaceAll("\\D", "").endsWith(IN_CONTACTS)) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // _ID gets 1L, and every other column gets Rossi Mario.
                    row[i] = columns[i].equals(ContactsContract.PhoneLookup._ID) ? (Object) 1L : "Rossi Mario";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
