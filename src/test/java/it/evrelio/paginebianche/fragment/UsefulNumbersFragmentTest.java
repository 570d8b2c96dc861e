/*
 * Checks the useful-numbers screens reached through directory deep links and through the home
 * services grid. Each category is expected to show its title, its entry count and its first entry.
 * Calling an entry asks first and then dials, and an entry without a number searches its listing
 * after asking for a place. Cells are built straight from the GridView adapter, so their views can
 * be read and clicked without any layout pass.
 */
package it.evrelio.paginebianche.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.MainActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.UsefulNumbersActivity;
import it.evrelio.mobile.core.model.PBListingResponse;
import stubserver.StubServer;

import static it.evrelio.paginebianche.fragment.ScreenDriver.*;
import static org.junit.Assert.*;

/** The useful numbers of each category, calling an entry, an entry without a number. */
@RunWith(RobolectricTestRunner.class)
public class UsefulNumbersFragmentTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * A deep link has to resolve to UsefulNumbersActivity before the activity is opened with that
     * same intent.
     */
    private static UsefulNumbersActivity category(String link) {
        Intent intent = deepLink(link);
        assertEquals(UsefulNumbersActivity.class.getName(), intent.getComponent().getClassName());
        return open(UsefulNumbersActivity.class, intent);
    }

    /**
     * Each call builds a fresh cell for the position and reads its name, so a position past the
     * adapter's count fails here.
     */
    private static String name(Activity a, int position) {
        GridView grid = (GridView) a.findViewById(R.id.list);
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.emergency_contact_name)).getText().toString();
    }

    @Test
    public void eachCategoryShowsItsEntriesUnderItsTitle() {
        // Each row holds the link, the expected title, the entry count as text (parsed below) and
        // the name of the first entry.
        String[][] cases = {{"directory://emergenze", "Emergenze", "6", "Numero unico di emergenza"},
                {"directory://salute", "Salute", "3", "Farmacie"},
                {"directory://uffici-pubblici", "Uffici pubblici", "5", "Poste Italiane"},
                {"directory://operatori-telefonici", "Operatori telefonici", "5", "TIM"}};
        for (String[] c : cases) {
            UsefulNumbersActivity a = category(c[0]);
            assertEquals(c[1], a.getSupportActionBar().getTitle().toString());
            assertEquals(Integer.parseInt(c[2]), ((GridView) a.findViewById(R.id.list)).getAdapter().getCount());
            assertEquals(c[3], name(a, 0));
        }
        // operatori-telefonici hides the position field
        UsefulNumbersActivity phones = category("directory://operatori-telefonici");
        assertEquals(View.GONE, phones.findViewById(R.id.where_gps).getVisibility());
    }

    @Test
    public void servicesOpenFromTheHomeGrid() {
        MainActivity main = open(MainActivity.class, new Intent());
        GridView grid = (GridView) main.findViewById(R.id.grid_view_services);
        // Cell 4 of the home services grid is expected to lead to the servizi category.
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.service_btn).performClick();
        Intent intent = started(main);
        assertEquals("servizi", intent.getStringExtra("category"));
        UsefulNumbersActivity a = open(UsefulNumbersActivity.class, intent);
        assertEquals("Servizi", a.getSupportActionBar().getTitle().toString());
        assertEquals("Soccorso stradale ACI", name(a, 0));
        // an entry with neither a number nor a listing to search opens nothing
        GridView services = (GridView) a.findViewById(R.id.list);
        // Cell 3 has neither a number nor a listing search; the dialog saved just before the
        // clicks must still be the latest one, so neither click showed a new dialog.
        View bare = services.getAdapter().getView(3, null, services);
        assertEquals("Oggetti smarriti", name(a, 3));
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        bare.findViewById(R.id.emergency_arrow).performClick();
        bare.findViewById(R.id.emergency_contact_name).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void callingAnEntryAsksFirstThenDials() {
        UsefulNumbersActivity a = category("directory://emergenze");
        GridView grid = (GridView) a.findViewById(R.id.list);
        // Cell 1 of the emergency category is expected to show 113.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("113", ((TextView) cell.findViewById(R.id.emergency_contact_number)).getText().toString());
        cell.findViewById(R.id.emergency_contact_number).performClick();
        // The confirmation is a platform AlertDialog, not the support version used elsewhere; only
        // its positive button starts the dial intent.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = started(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        assertEquals("tel:113", dial.getDataString());
        // the tracking hit is sent in the background
        ScreenSupport.waitUntil(() -> StubServer.hits("shinystat").stream().anyMatch(h -> h.contains("Polizia")));
    }

    @Test
    public void entryWithoutNumberSearchesItsListingAskingForAPlaceFirst() {
        UsefulNumbersActivity a = category("directory://emergenze");
        GridView grid = (GridView) a.findViewById(R.id.list);
        // Cell 5 has no direct call button but has the arrow, so tapping it searches for the entry
        // instead of dialing.
        View cell = grid.getAdapter().getView(5, null, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.emergency_direct_call).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.emergency_arrow).getVisibility());
        // no place typed and no position: the code asks, OK searches all of Italy
        cell.findViewById(R.id.emergency_arrow).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog searches all of Italy; the request carried in the listing's
        // response records what and where.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent listing = started(a);
        assertEquals(ListingActivity.class.getName(), listing.getComponent().getClassName());
        PBListingResponse response = (PBListingResponse) listing.getSerializableExtra("response");
        assertEquals("pronto intervento", response.getRequest().getParam("what"));
        assertEquals("Italia", response.getRequest().getParam("where"));
        assertTrue(response.getResults().size() > 0);
    }
}
