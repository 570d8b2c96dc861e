/*
 * Robolectric tests, with the main looper paused, of the recents section's five lists at spinner
 * positions 0 to 4: received calls, placed calls, searches, places and results. The tests fill the
 * lists by using the app (a search, opening a row, a call, a detected call) or by writing JSON and
 * string lists straight into SettingsConfig. They then open the section through
 * ScreenSupport.openRecents. ScreenSupport.restart runs before every test and inside some tests,
 * so what a test expects afterwards is what was persisted.
 */
package it.evrelio.paginebianche.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import it.evrelio.core.service.SettingsConfig;
import it.evrelio.core.task.PbSpamListResponse;
import it.evrelio.core.task.ResponseTask;
import it.evrelio.core.task.ResultListener;
import it.evrelio.mobile.core.model.RecentSearches;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.paginebianche.DetailActivity;
import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.MainActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.actions.ListingResponseHandler;
import it.seat.callmanager.data.ContactInfo;
import it.seat.callmanager.model.PbRecentCalls;
import stubserver.StubServer;

import static it.evrelio.paginebianche.fragment.ScreenSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recents section of the main screen: its five lists, filled by the app and kept in the settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RecentsFragmentTest {

    /**
     * Settings key of the recent results list, stored as a JSON object with a results array.
     */
    private static final String RESULTS = "it.evrelio.mobile.recents.results";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void freshStorage() throws Exception {
        // Every test starts with SettingsConfig rebuilt, not holding another test's values.
        restart();
    }

    @Test
    public void eachListFillsFromUseAndSurvivesARestart() throws Exception {
        // One use of the app for each list: the search fills searches and places, opening row 0
        // fills results, call_now fills placed calls and detectCall fills received calls.
        ListingActivity listing = searchAndList("pizzeria", "Milano");
        openRow(listing, 0);
        ListView rows = (ListView) listing.findViewById(R.id.results_list);
        // Header rows come first in the adapter, so the first result sits at position top.
        int top = rows.getHeaderViewsCount();
        shadowOf(listing.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        rows.getAdapter().getView(top, null, rows).findViewById(R.id.call_now).performClick();
        detectCall("0286451201");
        // detectCall stores the call from a listener on a network reply, so the test waits until
        // .detected.calls is non-empty.
        waitUntil(() -> Utils.isNotEmpty(SettingsConfig.getInstance().get(".detected.calls")));

        // The rows below are read after SettingsConfig is rebuilt, so each list must have been
        // stored, not only held in memory.
        restart();
        // Types 0 to 4 in turn: the caller, the dialled business, the search, the place and the
        // opened result.
        assertEquals("Rossi Mario\n", rowTexts(0));
        assertEquals("Pizzeria Da Gennaro\n", rowTexts(1));
        assertEquals("pizzeria a Milano\n", rowTexts(2));
        assertEquals("Milano\n", rowTexts(3));
        assertEquals("Pizzeria Da Gennaro\n", rowTexts(4));
    }

    @Test
    public void tappingCallsDialsAndOpensTheCaller() throws Exception {
        detectCall("0286451201");
        waitUntil(() -> Utils.isNotEmpty(SettingsConfig.getInstance().get(".detected.calls")));
        // .called is written directly with one result, so the placed-calls list has a row to dial.
        SettingsConfig.getInstance().set(".called", results("P002", "Bianchi Laura", "0229401202"));

        MainActivity received = openRecents(0);
        tapRow(recentsList(received), 0);
        // A received call opens the caller's detail, which is expected to carry P001 for the
        // detected number.
        Intent caller = nextStarted(received);
        assertEquals(DetailActivity.class.getName(), caller.getComponent().getClassName());
        assertEquals("P001", ((Response) caller.getSerializableExtra("response")).getDetail().getId());

        MainActivity placed = openRecents(1);
        tapRow(recentsList(placed), 0);
        // The dial intent is read at once, without the network wait that nextStarted gives.
        Intent dial = shadowOf(placed).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0229401202", dial.getDataString());
    }

    @Test
    public void tappingSearchesPlacesAndResults() {
        Request search = new Request("searchpb");
        search.setParam("what", "farmacia");
        search.setParam("where", "Roma");
        // Searches are stored as RecentSearches JSON, places as a string list and results as raw
        // JSON under RESULTS.
        SettingsConfig.getInstance().set("it.evrelio.mobile.recents.searches", new RecentSearches().addRecentSearch(search).toJson());
        ArrayList<String> places = new ArrayList<>();
        places.add("Torino");
        SettingsConfig.getInstance().set("it.evrelio.mobile.recents.locations", places);
        SettingsConfig.getInstance().set(RESULTS, results("P002", "Bianchi Laura", "0229401202"));

        MainActivity main = openRecents(3);
        tapRow(recentsList(main), 0);
        // A tapped place goes back to the home fragment with the where field filled.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        assertEquals("Torino", ((TextView) main.findViewById(R.id.where)).getText().toString());

        MainActivity searches = openRecents(2);
        tapRow(recentsList(searches), 0);
        Intent listing = nextStarted(searches);
        assertEquals(ListingActivity.class.getName(), listing.getComponent().getClassName());
        // A tapped search runs again, and the listing carries the stub server's reply for farmacia
        // in Roma.
        assertEquals("Farmacia Pasteur", ((Response) listing.getSerializableExtra("response")).getResults().get(0).getName());

        MainActivity results = openRecents(4);
        tapRow(recentsList(results), 0);
        Intent detail = nextStarted(results);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Bianchi Laura", ((Response) detail.getSerializableExtra("response")).getDetail().getName());
    }

    @Test
    public void deleteOneEntryThenClearTheList() throws Exception {
        // Two stored results, P002 then P003, so deleting row 0 should leave only P003.
        SettingsConfig.getInstance().set(RESULTS, "{\"results\":[" + result("P002", "Bianchi Laura", "0229401202")
                + "," + result("P003", "Colombo Giuseppe", "0272001203") + "]}");
        MainActivity main = openRecents(4);
        ListView list = recentsList(main);
        View first = list.getAdapter().getView(0, null, list);

        // The delete asks for confirmation, and answer clicks the dialog's positive button.
        first.findViewById(R.id.delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        // Rebuilding SettingsConfig checks that the deletion was written to storage.
        restart();
        assertEquals("P003", Response.fromString(SettingsConfig.getInstance().get(RESULTS)).getResults().get(0).getId());

        // Once confirmed, the menu's remove-all hides the list, shows the empty text and empties
        // the stored value.
        shadowOf(main).clickMenuItem(R.id.action_remove_all);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_elements).getVisibility());
        assertTrue(Utils.isEmpty(SettingsConfig.getInstance().get(RESULTS)));
    }

    @Test
    public void emptyListsShowTheEmptyState() {
        MainActivity main = openRecents(0);
        Spinner types = (Spinner) main.findViewById(R.id.recent_spinner);
        // All five types are checked in turn: each shows the empty text, and remove-all on an
        // empty list gives a toast with the same text.
        for (int type = 0; type < 5; type++) {
            types.setSelection(type);
            // The spinner's selection is handled through the paused looper, so it is idled before
            // the views are read.
            shadowOf(Looper.getMainLooper()).idle();
            TextView empty = (TextView) main.findViewById(R.id.no_elements);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(main.getString(R.string.no_saved_elements), empty.getText().toString());

            shadowOf(main).clickMenuItem(R.id.action_remove_all);
            assertEquals(main.getString(R.string.no_saved_elements), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void listsKeepTheLengthTheCodeSets() {
        // Eleven searches and eleven opened results, more than the nine entries the lists are
        // expected to keep.
        String[] zips = {"20121", "20122", "20123", "20124", "20127", "20143", "00144", "00153", "00184", "00186", "00195"};
        MainActivity main = build(MainActivity.class, new Intent());
        for (String zip : zips) {
            Request search = new Request("searchpb");
            search.setParam("what", "rossi");
            search.setParam("where", zip);
            new MWrapperTask(true, main).addListener(new ListingResponseHandler(main)).startRequest(search);
            // nextStarted waits and takes the started listing off the queue before the next search
            // begins.
            nextStarted(main);
        }
        String[] ids = {"P001", "P002", "P003", "P004", "P005", "P006", "P007", "P008", "P009", "B001", "B002"};
        for (String id : ids) {
            // Each id is opened through the splash deep link, and the results list is expected to
            // record each one.
            nextStarted(splash("paginebianche://info/" + id));
        }

        assertEquals(9, RecentSearches.fromJson(SettingsConfig.getInstance().get("it.evrelio.mobile.recents.searches")).getAll().size());
        ArrayList<String> places = SettingsConfig.getInstance().getStringList("it.evrelio.mobile.recents.locations");
        assertEquals(9, places.size());
        // Newest first: the last zip searched heads the places, and the last id opened heads the
        // results.
        assertEquals("00195", places.get(0));
        ListView results = recentsList(openRecents(4));
        assertEquals(9, results.getAdapter().getCount());
        assertEquals("B002", ((it.evrelio.mobile.core.model.FullResult) results.getAdapter().getItem(0)).getId());
    }

    /** The call manager's part for an incoming call: the number's lookup, then the detected call stored. */
    private static void detectCall(final String number) {
        // A searchtel request for the number from a pbwidget client, parsed into
        // PbSpamListResponse.
        Request lookup = new Request("searchtel");
        lookup.setParam("tel", number);
        lookup.setParam("client", "pbwidget");
        ResponseTask task = new ResponseTask(PbSpamListResponse.class);
        task.startRequest(lookup);
        task.addListener(new ResultListener<Response>() {
            @Override
            public void onResult(Request request, Response response) {
                // Only a reply with a result stores the detected call, because onNoResult does
                // nothing.
                PbRecentCalls.onNewCallDetected(new ContactInfo(number, (PbSpamListResponse) response));
            }

            @Override
            public void onNoResult(Request request) {
            }
        });
    }

    /**
     * Returns the text of the single row of a recents type, after asserting that the list holds
     * exactly one row.
     */
    private static String rowTexts(int type) {
        ListView list = recentsList(openRecents(type));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The two call lists and the results list show their text in name, while searches and
        // places use local_item_text.
        TextView name = (TextView) row.findViewById(type < 2 || type == 4 ? R.id.name : R.id.local_item_text);
        return name.getText() + "\n";
    }

    /**
     * Clicks a button of the latest dialog, then idles the paused looper so the posted click and
     * its effects run.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One-element results JSON, in the shape stored under RESULTS.
     */
    private static String results(String id, String name, String phone) {
        return "{\"results\":[" + result(id, name, phone) + "]}";
    }

    /**
     * One person in Milano with one fixed phone; the values go into the JSON unescaped, so they
     * must contain no quotes.
     */
    private static String result(String id, String name, String phone) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"type\":\"P\",\"city\":\"Milano\","
                + "\"phones\":[{\"type\":\"fisso\",\"number\":\"" + phone + "\"}]}";
    }
}
