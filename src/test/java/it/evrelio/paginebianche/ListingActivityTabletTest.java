/*
 * Runs a search from MainActivity in a large landscape configuration and follows it into
 * ListingActivity, where the list and map fragments sit side by side and the detail pane is
 * hidden. Tapping a row starts ListingActivity again. The test hands that intent to the open
 * instance through newIntent and checks that the detail pane shows the tapped result while the
 * list stays. Last, it clicks the map's fullscreen button twice.
 */
package it.evrelio.paginebianche;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.paginebianche.fragment.DetailFragment;
import it.evrelio.paginebianche.fragment.ListingFragment;
import it.evrelio.paginebianche.fragment.ListingOnMapFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a tablet the listing keeps its list and map, and a tapped row opens in the detail pane beside them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "sw720dp-land")
public class ListingActivityTabletTest {

    /**
     * Runs once, before any test of the class.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void rowOpensInTheDetailPane() {
        // SettingsConfig is a shared instance, so this key is removed first and every run starts
        // from the same state.
        it.evrelio.core.service.SettingsConfig.getInstance().remove("it.evrelio.mobile.recents.results");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ((TextView) main.findViewById(R.id.what)).setText("Rossi");
        ((TextView) main.findViewById(R.id.where)).setText("Milano");
        // The search button starts ListingActivity; nextStarted below waits for that start while
        // the search runs against the stub server.
        main.findViewById(R.id.search_pb_button).performClick();
        // The controller is kept because it delivers the row's intent later through newIntent.
        ActivityController<ListingActivity> controller = Robolectric.buildActivity(ListingActivity.class,
                AppTestSupport.nextStarted(main)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListingActivity listing = controller.get();
        assertTrue(listing.getSupportFragmentManager().findFragmentById(R.id.listing) instanceof ListingFragment);
        assertTrue(listing.getSupportFragmentManager().findFragmentById(R.id.listing_on_map) instanceof ListingOnMapFragment);
        assertEquals(View.VISIBLE, listing.findViewById(R.id.vertical_layout_divider).getVisibility());
        assertEquals(View.GONE, listing.findViewById(R.id.detail_layout).getVisibility());

        ListView list = (ListView) listing.findViewById(R.id.results_list);
        // getItemAtPosition counts header views, so this picks the second data row. With one
        // header, for example, the position is 2.
        int position = list.getHeaderViewsCount() + 1;
        // The row's result is read before the click so the detail pane can be compared with it.
        FullResult shown = (FullResult) list.getItemAtPosition(position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent detail = AppTestSupport.nextStarted(listing);
        // ListingActivity is singleTop: the reply comes back to the screen already open
        assertEquals(ListingActivity.class.getName(), detail.getComponent().getClassName());
        // The started intent is only recorded. newIntent hands it to the instance already open, as
        // a singleTop launch does, and the idle lets the pane's fragment work run.
        controller.newIntent(detail);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, listing.findViewById(R.id.detail_layout).getVisibility());
        assertEquals(View.VISIBLE, listing.findViewById(R.id.toggle_layout_divider).getVisibility());
        DetailFragment pane = (DetailFragment) listing.getSupportFragmentManager().findFragmentById(R.id.detail);
        // The pane's list is looked up inside the fragment's view, because R.id.detail also names
        // the fragment in the activity.
        ListView paneList = (ListView) pane.getView().findViewById(R.id.detail);
        // The pane's first row holds the tapped result.
        assertEquals(shown.getName(), ((FullResult) paneList.getItemAtPosition(0)).getName());
        assertTrue(listing.getSupportFragmentManager().findFragmentById(R.id.listing) instanceof ListingFragment);

        // the map's fullscreen button hides the other panes, and shows them again
        View fullscreen = listing.findViewById(R.id.fullscreen_button);
        // The first click hides the list and the detail pane.
        fullscreen.performClick();
        assertEquals(View.GONE, listing.findViewById(R.id.listing).getVisibility());
        assertEquals(View.GONE, listing.findViewById(R.id.detail_layout).getVisibility());
        fullscreen.performClick();
        // After the second click, only the list's return to visible is checked.
        assertEquals(View.VISIBLE, listing.findViewById(R.id.listing).getVisibility());
    }
}
