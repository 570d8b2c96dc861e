/*
 * Runs the app's network tasks against StubServer, which is started once for the class, and checks
 * both the replies and what the server received. MWrapperTask and StringTask send their request
 * off the main thread and report to ResultListener callbacks that are delivered on the main
 * looper. That is why every test polls through waitUntil, which idles the main looper and sleeps
 * until a Recorder has been called or 10 seconds pass. lastHit then reads the request path and
 * query that the server logged. Tests that change a setting on the SettingsConfig singleton remove
 * it in finally, so the tests after them get the shipped value again.
 */
package it.evrelio.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.actions.DetailResponseHandler;
import it.evrelio.paginebianche.tasks.DetailTask;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The network chain as the app uses it: MWrapperTask -> HttpConnector -> OkHTTPConnectionFactory
 * against the services named in res/raw/settings.properties (the server in stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class MWrapperTaskTest {

    /** Keeps what the task handed to its listener. */
    static class Recorder implements ResultListener<String> {
        /**
         * Stays null on a failed call; waitUntil uses it together with noResult to tell when the
         * task has finished.
         */
        String result;
        boolean noResult;

        /**
         * Stores the reply only. If a task delivered a null result, done() would stay false and
         * waitUntil would time out.
         */
        @Override
        public void onResult(Request request, String result) {
            this.result = result;
        }

        @Override
        public void onNoResult(Request request) {
            noResult = true;
        }

        /**
         * True once either callback has fired; waitUntil polls this between turns of the main
         * looper.
         */
        boolean done() {
            return result != null || noResult;
        }
    }

    /**
     * Static and run once for the whole class. Every test here, including the one that swaps in a
     * dead port, needs a live server on the configured host.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void searchReachesServerAndComesBackAsListing() {
        // The action "searchpb" becomes the last path segment and the params become the query, as
        // the later check on the logged path shows.
        Request request = new Request("searchpb").setParam("what", "Rossi").setParam("where", "Milano");
        Recorder recorder = new Recorder();
        // startRequest returns before any reply arrives, so results can only be read after
        // waitUntil.
        new MWrapperTask().addListener(recorder).startRequest(request);
        waitUntil(recorder);

        assertNotNull("no reply", recorder.result);
        PBListingResponse listing = PBListingResponse.fromString(recorder.result);
        assertTrue(listing.isOk());
        assertTrue(listing.hasResults());
        // With an empty list this loop would check nothing; hasResults just above rules that case
        // out.
        for (FullResult result : listing.getResults()) {
            assertTrue(result.getName(), result.getName().contains("Rossi"));
            assertEquals("Milano", result.getCity());
        }
        // The shipped settings name the env, the service's base path and its client param.
        String hit = lastHit("what=Rossi");
        assertTrue(hit, hit.startsWith("/mwrapper/secure/searchpb?"));
        assertTrue(hit, hit.contains("client=pbmobile"));
        assertTrue(hit, hit.contains("lang="));
    }

    @Test
    public void putSendsTheParamsInItsBody() {
        SettingsConfig config = SettingsConfig.getInstance();
        // A per-service override is the service key plus a suffix (".method" here, ".port" further
        // down). It is removed in finally so the other tests keep the shipped method.
        config.set("http.mwrapper.secure.method", "PUT");
        try {
            Recorder recorder = new Recorder();
            new MWrapperTask().addListener(recorder).startRequest(new Request("searchpb").setParam("what", "Verdi"));
            waitUntil(recorder);

            // Takes the last body logged under "mwrapper", which assumes this PUT was the latest
            // request to reach that service.
            List<String> bodies = StubServer.bodies("mwrapper");
            assertTrue(bodies.get(bodies.size() - 1).contains("what=Verdi"));
            assertTrue(PBListingResponse.fromString(recorder.result).isOk());
        } finally {
            config.remove("http.mwrapper.secure.method");
        }
    }

    @Test
    public void listenerMayRemoveItselfWhenCalled() {
        final StringTask task = new StringTask("http.static");
        // This listener unregisters itself from inside its own callback. The task must carry on
        // notifying the listeners still registered, and not fail while it walks its list.
        Recorder leaving = new Recorder() {
            @Override
            public void onNoResult(Request request) {
                super.onNoResult(request);
                task.removeListener(this);
            }
        };
        Recorder staying = new Recorder();
        task.addListener(leaving);
        task.addListener(staying);
        // "nomap" on the static service ends in onNoResult, as the failing-server test below
        // shows. That makes onNoResult the callback that runs the removal.
        task.startRequest(new Request("nomap"));
        // Waiting on the listener added second proves that notification went on past the one that
        // removed itself.
        waitUntil(staying);
        assertTrue(leaving.noResult);
    }

    @Test
    public void unknownDetailTakesErrorPath() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new DetailTask(activity, new DetailResponseHandler(activity))
                .startRequest(new Request("detailpb").setParam("id", "NOSUCHID"));
        // The error path reports through a toast and not a listener, so the loop polls the latest
        // toast text with the same 10-second limit as waitUntil.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            idleAndPause();
        }

        assertEquals(activity.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());
        // A null next intent means the error path did not open the detail screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(lastHit("id=NOSUCHID").startsWith("/mwrapper/secure/detailpb?"));
    }

    @Test
    public void unreachableOrFailingServerGivesOnNoResult() throws Exception {
        // An HTTP error status from the service.
        Recorder failing = new Recorder();
        new StringTask("http.static").addListener(failing).startRequest(new Request("nomap"));
        waitUntil(failing);
        assertTrue(failing.noResult);
        assertTrue(StubServer.hits("static").contains("/static/nomap"));

        // No server listening where the settings point.
        int deadPort;
        // Port 0 makes the system pick a free port. Closing the socket in try-with-resources
        // leaves nothing listening there when the task connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        SettingsConfig config = SettingsConfig.getInstance();
        config.set("http.mwrapper.secure.port", deadPort);
        try {
            Recorder recorder = new Recorder();
            new MWrapperTask().addListener(recorder).startRequest(new Request("searchpb").setParam("what", "Rossi"));
            waitUntil(recorder);

            // A refused connection reaches the caller as onNoResult with no result, not as an
            // exception thrown from the task.
            assertTrue(recorder.noResult);
            assertNull(recorder.result);
        } finally {
            config.remove("http.mwrapper.secure.port");
        }
    }

    @Test
    public void missingPositionAndLanguageComeFromDevice() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(9.19);
        here.setLatitude(45.4642);
        here.setTime(System.currentTimeMillis());
        // The GPS provider is enabled first, so this last known fix is the position the provider
        // reports.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // A new provider over this test's LocationManager, connected as BaseActivity does.
        Field instance = LocationProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LocationProvider.getInstance().connect();
        // The previous default locale is saved and put back in finally; with Locale.ITALY the task
        // is expected to send lang=it.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.ITALY);
        try {
            Recorder recorder = new Recorder();
            // The request carries no lon, lat or lang, so all three in the logged query must come
            // from the device position and locale.
            new MWrapperTask().addListener(recorder).startRequest(new Request("reversegeocode"));
            waitUntil(recorder);
            String hit = lastHit("/reversegeocode?");
            assertTrue(hit, hit.contains("lon=9.19") && hit.contains("lat=45.4642") && hit.contains("lang=it"));
            assertEquals("Milano", ((FullResult) Response.fromString(recorder.result).getResults().get(0)).getCity());

            // A position the caller gives is kept.
            Recorder given = new Recorder();
            // Explicit coordinates (Rome) that differ from the device fix (Milan), so the check
            // below shows the caller's values were not replaced.
            new MWrapperTask().addListener(given)
                    .startRequest(new Request("searchpb").setParam("what", "Bianchi").setParam("lon", "12.4964").setParam("lat", "41.9028"));
            waitUntil(given);
            hit = lastHit("what=Bianchi");
            assertTrue(hit, hit.contains("lon=12.4964") && hit.contains("lat=41.9028"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Walks every logged hit and keeps the last one that contains part, so repeated searches
     * resolve to the most recent. The assertion fails with the missing fragment named.
     */
    private static String lastHit(String part) {
        String found = null;
        for (String hit : StubServer.hits("mwrapper")) {
            if (hit.contains(part)) {
                found = hit;
            }
        }
        assertNotNull("server never saw " + part, found);
        return found;
    }

    /**
     * Polls until the Recorder reports done or 10 seconds pass; the final assertion turns a
     * timeout into a test failure.
     */
    private static void waitUntil(Recorder recorder) {
        long end = System.currentTimeMillis() + 10000;
        while (!recorder.done() && System.currentTimeMillis() < end) {
            idleAndPause();
        }
        assertTrue("task did not finish", recorder.done());
    }

    /**
     * idle runs the callbacks queued on the main looper. The 20 ms sleep gives the task's
     * background thread time to progress. On interrupt the thread's flag is set again.
     */
    private static void idleAndPause() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
