/*
 * Drives the home screen's three search forms (name, number and address) against the local
 * StubServer. Each test checks which screen the reply opens, what the server received and what the
 * reply carried. It also covers the toasts and prompts shown for failing or empty input. The
 * looper is paused, so each test waits through ScreenWait before reading a started intent, a toast
 * or the hit log. The Screens helpers open the home screen on the right tab and idle the looper
 * before any view is touched.
 */
package it.evrelio.paginebianche.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.paginebianche.AmbiguityActivity;
import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.MainActivity;
import it.evrelio.paginebianche.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three search forms of the home screen, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchFragmentTest {

    /**
     * Runs once per class, before any test, because every test reads the same server's hit log or
     * waits for its replies.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }


    @Test
    public void nameAndPlaceOpenTheListing() {
        // searchByName opens the name tab, fills both fields, presses search and returns the
        // intent that the reply starts.
        Intent listing = Screens.searchByName("Rossi", "Milano");

        assertEquals(ListingActivity.class.getName(), listing.getComponent().getClassName());
        // The listing page key travels as the PAG extra; a name search is expected to give the
        // LISTING_Q variant.
        assertEquals("LISTING_Q", listing.getStringExtra("PAG"));
        // searched only looks at the last five mwrapper hits, URL-decoded, so the parts are
        // written as plain text rather than encoded.
        assertTrue(ScreenWait.searched("/searchpb?", "what=Rossi", "where=Milano"));
        // The reply reaches the listing serialized inside the intent, so the test can check the
        // results without opening that screen.
        PBListingResponse response = (PBListingResponse) listing.getSerializableExtra("response");
        assertEquals(2, (int) response.getResultsNumber());
        assertEquals("Rossi Mario", response.getResults().get(0).getName());
    }

    @Test
    public void numberOpensTheListing() {
        // home(1) adds the extra page=1, which opens the number tab instead of the default name
        // tab.
        MainActivity main = Screens.home(1);
        ((EditText) main.findViewById(R.id.phoneNumber)).setText("0229401202");
        main.findViewById(R.id.search_byphone_button).performClick();

        Intent listing = ScreenWait.started(main);
        // ACTION_2 tells the listing which kind of search produced it; a number search is expected
        // to give NUMERO.
        assertEquals("NUMERO", listing.getStringExtra("ACTION_2"));
        assertTrue(ScreenWait.searched("/searchtel?", "tel=0229401202"));
        PBListingResponse response = (PBListingResponse) listing.getSerializableExtra("response");
        assertEquals("Bianchi Laura", response.getResults().get(0).getName());
    }

    @Test
    public void privateUnknownNumberAndUnknownPlaceShowTheSearchError() {
        // The same activity is reused for all three failing searches, so each one has to detect
        // its own new toast.
        MainActivity main = Screens.home(1);
        EditText number = (EditText) main.findViewById(R.id.phoneNumber);
        // Both numbers are expected to be refused by the server, one as private and one as
        // unknown.
        for (String tel : new String[]{"0288888888", "0200000000"}) {
            number.setText(tel);
            searchAndExpectError(main, R.id.search_byphone_button);
        }
        ((EditText) main.findViewById(R.id.what)).setText("Rossi");
        ((EditText) main.findViewById(R.id.where)).setText("Xyzzy");
        // A name search with a place the server does not know ends in the same error toast as the
        // number failures.
        searchAndExpectError(main, R.id.search_pb_button);
    }

    private static void searchAndExpectError(MainActivity main, int button) {
        // The count is taken before the click because every error toast has the same text, and
        // checking only the latest text would pass on an earlier toast.
        final int toasts = ShadowToast.shownToastCount();
        main.findViewById(button).performClick();
        ScreenWait.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(main.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());
        // A null next activity shows that the failed search opened no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void addressOpensTheListing() {
        // home(2) adds the extra page=2, which opens the address tab.
        MainActivity main = Screens.home(2);
        ((EditText) main.findViewById(R.id.address)).setText("Milano, Via Padova");
        main.findViewById(R.id.search_byaddress_button).performClick();

        Intent listing = ScreenWait.started(main);
        assertEquals("INDIRIZZO", listing.getStringExtra("ACTION_2"));
        PBListingResponse response = (PBListingResponse) listing.getSerializableExtra("response");
        assertEquals(2, (int) response.getResultsNumber());
        // getWhere is also the assertion message, so a failure prints the place that came back.
        assertTrue(response.getWhere(), response.getWhere().contains("Via Padova"));
    }

    @Test
    public void emptyFieldsShowTheFormMessageAndSendNothing() {
        MainActivity main = Screens.home(0);
        // This baseline makes the later equality prove that none of the three empty forms sent a
        // request.
        int sent = StubServer.hits("mwrapper").size();

        // Each toast is read right after its click without waiting, because the form is checked
        // before any request is sent.
        main.findViewById(R.id.search_pb_button).performClick();
        assertEquals(main.getString(R.string.missing_what), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.search_byphone_button).performClick();
        assertEquals(main.getString(R.string.missing_tel), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.search_byaddress_button).performClick();
        assertEquals(main.getString(R.string.missing_address), ShadowToast.getTextOfLatestToast());

        assertEquals(sent, StubServer.hits("mwrapper").size());
        assertNull(shadowOf(main).getNextStartedActivity());

        // no place and no position: the form asks, and OK searches the whole of Italy
        ((EditText) main.findViewById(R.id.what)).setText("Rossi");
        // With a name but no place, and no position available, the form shows a dialog instead of
        // searching.
        main.findViewById(R.id.search_pb_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ListingActivity.class.getName(), ScreenWait.started(main).getComponent().getClassName());
        // After OK, the request's where parameter is the localized name of Italy taken from the
        // app's resources.
        assertTrue(ScreenWait.searched("where=" + main.getString(R.string.italy)));
    }

    @Test
    public void ambiguousPlaceOpensTheChoiceAndPickingReruns() {
        // "San Donato" is expected to match more than one place, so the reply opens the choice
        // screen instead of a listing.
        Intent choice = Screens.searchByName("Fontana", "San Donato");
        assertEquals(AmbiguityActivity.class.getName(), choice.getComponent().getClassName());

        AmbiguityActivity ambiguity = Screens.open(AmbiguityActivity.class, choice);
        ListView places = (ListView) ambiguity.findViewById(R.id.ambiguity_list);
        // The adapter is expected to hold exactly two candidate places.
        assertEquals(2, places.getAdapter().getCount());
        // The row view is built straight from the adapter, because the list has not been laid out;
        // clicking row 0 runs the search again with that place.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);

        Intent listing = ScreenWait.started(ambiguity);
        assertEquals(ListingActivity.class.getName(), listing.getComponent().getClassName());
        // The rerun sends the full name of the chosen place, not the ambiguous text that was
        // typed.
        assertTrue(ScreenWait.searched("where=San Donato Milanese"));
        PBListingResponse response = (PBListingResponse) listing.getSerializableExtra("response");
        assertEquals(2, (int) response.getResultsNumber());
        assertEquals("San Donato Milanese", response.getResults().get(0).getCity());
    }

    @Test
    public void placeGivenToTheHomeFillsTheForm() {
        // a recent place reopens the home with the extra "where"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("where", "Torino");
        // open runs the full lifecycle and idles the looper, so the where extra is already applied
        // when the field is read.
        MainActivity main = Screens.open(MainActivity.class, intent);
        assertEquals("Torino", ((EditText) main.findViewById(R.id.where)).getText().toString());
    }

    @Test
    public void voiceInputFillsTheField() {
        MainActivity main = Screens.home(0);
        // The microphone button is expected to start speech recognition for a result, not to fill
        // the field directly.
        main.findViewById(R.id.btn_what_speak).performClick();

        ShadowActivity.IntentForResult voice = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        ArrayList<String> heard = new ArrayList<String>();
        heard.add("Pizzeria");
        // Feeding back a result list with a single entry simulates the recognizer; the first entry
        // is expected to fill the name field.
        shadowOf(main).receiveResult(voice.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));

        assertEquals("Pizzeria", ((EditText) main.findViewById(R.id.what)).getText().toString());
    }
}
