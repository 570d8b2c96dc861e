package it.evrelio.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import it.evrelio.core.service.SettingsConfig;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.actions.DetailResponseHandler;
import it.evrelio.paginebianche.tasks.DetailTask;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        String result;
        boolean noResult;

        @Override
        public void onResult(Request request, String result) {
            this.result = result;
        }

        @Override
        public void onNoResult(Request request) {
            noResult = true;
        }

        boolean done() {
            return result != null || noResult;
        }
    }

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void searchReachesServerAndComesBackAsListing() {
        Request request = new Request("searchpb").setParam("what", "Rossi").setParam("where", "Milano");
        Recorder recorder = new Recorder();
        new MWrapperTask().addListener(recorder).startRequest(request);
        waitUntil(recorder);

        assertNotNull("no reply", recorder.result);
        PBListingResponse listing = PBListingResponse.fromString(recorder.result);
        assertTrue(listing.isOk());
        assertTrue(listing.hasResults());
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
    public void unknownDetailTakesErrorPath() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new DetailTask(activity, new DetailResponseHandler(activity))
                .startRequest(new Request("detailpb").setParam("id", "NOSUCHID"));
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            idleAndPause();
        }

        assertEquals(activity.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(lastHit("id=NOSUCHID").startsWith("/mwrapper/secure/detailpb?"));
    }

    @Test
    public void noServerGivesOnNoResult() throws Exception {
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        SettingsConfig config = SettingsConfig.getInstance();
        config.set("http.mwrapper.secure.port", deadPort);
        try {
            Recorder recorder = new Recorder();
            new MWrapperTask().addListener(recorder).startRequest(new Request("searchpb").setParam("what", "Rossi"));
            waitUntil(recorder);

            assertTrue(recorder.noResult);
            assertNull(recorder.result);
        } finally {
            config.remove("http.mwrapper.secure.port");
        }
    }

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

    private static void waitUntil(Recorder recorder) {
        long end = System.currentTimeMillis() + 10000;
        while (!recorder.done() && System.currentTimeMillis() < end) {
            idleAndPause();
        }
        assertTrue("task did not finish", recorder.done());
    }

    private static void idleAndPause() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
