/*
 * Drives the favourites section through Robolectric against the stub server. Each test first saves
 * listings from the detail screen's menu, then opens the main screen's favourites section from the
 * navigation drawer. It then checks the list rows, the value stored under the favourites settings
 * key, and the empty state. That settings value outlives every activity, so a hook clears it
 * before each test, and every confirmation dialog is answered through the latest dialog shown,
 * followed by idle() before any assertion.
 */
package it.evrelio.paginebianche.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.evrelio.core.service.SettingsConfig;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.DetailActivity;
import it.evrelio.paginebianche.MainActivity;
import it.evrelio.paginebianche.R;
import stubserver.StubServer;

import static it.evrelio.paginebianche.fragment.ScreenDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The favourites the detail screen saves: the list, opening one, deleting one and all, the empty state. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesFragmentTest {

    @BeforeClass
    public static void server() {
        // Started once for the whole class, before any test opens a screen.
        StubServer.start();
    }

    @Before
    public void noFavourites() {
        // Without this, favourites saved by an earlier test would stay in settings. The row counts
        // asserted below, such as exactly two after two saves, would then be wrong.
        SettingsConfig.getInstance().remove("it.evrelio.mobile.favorites");
    }

    /** Opens a listing's detail as its deep link does and saves it with the detail's menu. */
    private static void saveFromDetail(String id) {
        DetailActivity detail = open(DetailActivity.class, deepLink("directory://info/" + id));
        // The add_contact item shows a list dialog, and the next line picks its entry at position
        // 0. The tests later read the saved favourite back from settings.
        shadowOf(detail).clickMenuItem(R.id.add_contact);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Lets the save finish before the caller opens another screen or saves again.
        idle();
    }

    private static MainActivity favourites() {
        // Every call opens a new MainActivity. The drawer click picks the favourites section by
        // its index, MainActivity.SECTION_FAVOURITES.
        MainActivity main = open(MainActivity.class, new Intent());
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, MainActivity.SECTION_FAVOURITES, 0);
        // The favourites list view only exists once the section's fragment is in place, so the
        // helper waits for it instead of looking it up at once.
        waitFor(() -> main.findViewById(R.id.favs_recent_list) != null);
        return main;
    }

    /**
     * Acts on whichever dialog was shown last, so it must follow the action that opened a
     * confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String name(ListView list, int position) {
        // A fresh row is built with no recycled view, so the name read is what the adapter gives
        // for that position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void savedResultsAreListedAndOpen() {
        saveFromDetail("P001");
        saveFromDetail("B002");
        MainActivity a = favourites();
        ListView list = (ListView) a.findViewById(R.id.favs_recent_list);
        assertEquals(2, list.getAdapter().getCount());
        // Rows keep the order of saving: P001, saved first, sits at position 0 and B002 at
        // position 1.
        assertEquals("Rossi Mario", name(list, 0));
        assertEquals("Farmacia Centrale", name(list, 1));
        // a row reused for a result without a category hides the one it showed
        View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals(View.GONE, reused.findViewById(R.id.category).getVisibility());

        // Position 1 is Farmacia Centrale. The detail gets the whole Response under the "response"
        // extra, and its getDetail() carries the name.
        list.performItemClick(null, 1, 1);
        Intent detail = started(a);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Farmacia Centrale", ((Response) detail.getSerializableExtra("response")).getDetail().getName());
    }

    @Test
    public void deletingOneThenAllLeavesTheEmptyState() {
        saveFromDetail("P001");
        saveFromDetail("B002");
        MainActivity a = favourites();
        ListView list = (ListView) a.findViewById(R.id.favs_recent_list);
        // Deletes the first row, Rossi Mario, and asks for confirmation. Only after confirm() do
        // the adapter and the stored value drop to one entry.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        // Settings holds the favourites as a Response in string form. Parsing it shows that the
        // favourite left is the second one saved.
        Response stored = Response.fromString(SettingsConfig.getInstance().get("it.evrelio.mobile.favorites"));
        assertEquals(1, stored.getResults().size());
        assertEquals("Farmacia Centrale", stored.getResults().get(0).getName());

        // Removing all clears the key entirely and switches the screen to the no_elements view.
        shadowOf(a).clickMenuItem(R.id.action_remove_all);
        confirm();
        assertTrue(Utils.isEmpty(SettingsConfig.getInstance().get("it.evrelio.mobile.favorites")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_elements).getVisibility());

        // with nothing stored the code only says so
        shadowOf(a).clickMenuItem(R.id.action_remove_all);
        confirm();
        // The second remove-all finds nothing stored and only shows the no_saved_elements toast.
        assertEquals(a.getString(R.string.no_saved_elements), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingAllAfterDeletingEachOneAndReopening() {
        saveFromDetail("P001");
        MainActivity a = favourites();
        ListView list = (ListView) a.findViewById(R.id.favs_recent_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        confirm();

        // A fresh MainActivity reads the store after its only favourite was deleted. Remove-all
        // must still leave the key empty and show the empty state.
        MainActivity again = favourites();
        shadowOf(again).clickMenuItem(R.id.action_remove_all);
        confirm();
        assertTrue(Utils.isEmpty(SettingsConfig.getInstance().get("it.evrelio.mobile.favorites")));
        assertEquals(View.VISIBLE, again.findViewById(R.id.no_elements).getVisibility());
    }

    @Test
    public void removedFavouritesStayRemovedWhenTheScreenTurns() {
        saveFromDetail("P001");
        // The controller is kept so the same activity can be recreated, as on a screen rotation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity a = controller.get();
        ((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, MainActivity.SECTION_FAVOURITES, 0);
        waitFor(() -> a.findViewById(R.id.favs_recent_list) != null);
        shadowOf(a).clickMenuItem(R.id.action_remove_all);
        confirm();

        // Recreating builds a new MainActivity from the same controller. The favourites section it
        // restores must show the empty state, not the removed rows.
        MainActivity turned = controller.recreate().get();
        idle();
        assertEquals(View.GONE, turned.findViewById(R.id.favs_recent_list).getVisibility());
        assertEquals(View.VISIBLE, turned.findViewById(R.id.no_elements).getVisibility());
    }

    @Test
    public void withoutFavouritesTheEmptyStateShows() {
        MainActivity a = favourites();
        assertEquals(View.GONE, a.findViewById(R.id.favs_recent_list).getVisibility());
        TextView empty = (TextView) a.findViewById(R.id.no_elements);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Only the lengths are compared, so any shown text of the same length as no_favourites
        // passes.
        assertEquals(a.getString(R.string.no_favourites).length(), empty.getText().length());
    }
}
