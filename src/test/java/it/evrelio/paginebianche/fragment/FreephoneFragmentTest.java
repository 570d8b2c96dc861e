/*
 * Checks the free-phone search screen against the stub server. A filled field starts
 * ListingActivity with a response whose request action is "searchfreephone" and "VERDE" under the
 * ACTION_2 extra. An empty field only shows a toast. The stub server's recorded hits on "mwrapper"
 * are counted before and after, to show that no request went out.
 */
package it.evrelio.paginebianche.fragment;

import android.content.Intent;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.paginebianche.FreePhoneActivity;
import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.R;
import stubserver.StubServer;

import static it.evrelio.paginebianche.fragment.ScreenDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Free-phone numbers searched by what, shown in the listing screen; an empty field. */
@RunWith(RobolectricTestRunner.class)
public class FreephoneFragmentTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static FreePhoneActivity screen() {
        // The intent names FreePhoneActivity explicitly as its component.
        return open(FreePhoneActivity.class, new Intent(RuntimeEnvironment.getApplication(), FreePhoneActivity.class));
    }

    @Test
    public void searchOpensTheResultsInTheListing() {
        FreePhoneActivity a = screen();
        ((EditText) a.findViewById(R.id.freephone_search_text)).setText("idraulico");
        a.findViewById(R.id.freephone_search_btn).performClick();
        Intent listing = started(a);
        assertEquals(ListingActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("VERDE", listing.getStringExtra("ACTION_2"));
        PBListingResponse response = (PBListingResponse) listing.getSerializableExtra("response");
        assertEquals("searchfreephone", response.getRequest().getAction());
        boolean found = false;
        // Every result is scanned instead of one position, so the order the stub returns does not
        // matter.
        for (FullResult r : response.getResults()) found |= r.getName().equals("Idraulica Colombo");
        assertTrue(found);
    }

    @Test
    public void emptyFieldOnlyWarns() {
        FreePhoneActivity a = screen();
        // The server is shared by all tests, so hits are compared against this snapshot rather
        // than an absolute count.
        int before = StubServer.hits("mwrapper").size();
        a.findViewById(R.id.freephone_search_btn).performClick();
        // The warning is matched as a literal string, not read from a resource.
        assertEquals("Devi immettere qualcosa!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(before, StubServer.hits("mwrapper").size());
    }
}
