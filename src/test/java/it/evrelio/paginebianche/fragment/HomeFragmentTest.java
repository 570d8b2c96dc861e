/*
 * Checks the home screen of MainActivity, opened through Screens.home with the looper paused. It
 * covers the height the tab strip leaves above the services grid, and what tapping each service
 * does. tapService finds a grid entry by its Action id rather than its position, builds that
 * entry's view and clicks its service button. Depending on the service, the click either moves the
 * home pager or starts another screen, whose intent ScreenWait.started returns.
 */
package it.evrelio.paginebianche.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.MainActivity;
import it.evrelio.paginebianche.PrefixActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.model.Action;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's search tabs over the services grid, and the screens the services open. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeFragmentTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Taps the service with the given action id in the grid. */
    private static void tapService(MainActivity main, int actionId) {
        GridView grid = (GridView) main.findViewById(R.id.grid_view_services);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Action) grid.getAdapter().getItem(i)).getId() == actionId) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.service_btn).performClick();
                return;
            }
        }
        // No entry with that id fails the test, instead of clicking nothing.
        throw new AssertionError("no service " + actionId);
    }

    @Test
    public void servicesPanelLeavesTheTabsAndA16by9Form() {
        MainActivity main = Screens.home(0);
        View tabs = main.findViewById(R.id.sliding_tabs);
        View panel = main.findViewById(R.id.grid_container);
        int width = main.getResources().getDisplayMetrics().widthPixels;

        // The first child of the tab strip holds one view per tab, and three are expected.
        assertEquals(3, ((LinearLayout) ((android.view.ViewGroup) tabs).getChildAt(0)).getChildCount());
        // The panel's top is the tab height plus a 16:9 block of the screen width, truncated to
        // int. For example, a width of 1080 gives 607.5, which becomes 607.
        assertEquals(tabs.getHeight() + (int) (width * 9.0 / 16.0), panel.getTop());
    }

    @Test
    public void servicesOpenTheirScreens() {
        MainActivity main = Screens.home(0);

        // Service 4 starts no screen; it moves the home pager to page 2.
        tapService(main, 4);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        // Service 11 starts ListingActivity with post offices, the first named "Poste Italiane…".
        tapService(main, 11);
        Intent poste = ScreenWait.started(main);
        assertEquals(ListingActivity.class.getName(), poste.getComponent().getClassName());
        PBListingResponse offices = (PBListingResponse) poste.getSerializableExtra("response");
        assertTrue(offices.getResults().get(0).getName().startsWith("Poste Italiane"));

        tapService(main, 9);
        Intent prefixes = ScreenWait.started(main);
        // location off: the prefix form's place field stays a plain field
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are turned off after the prefix intent is caught but before
        // PrefixActivity is built at Screens.open. The new screen is created with location off.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(PrefixActivity.class.getName(), prefixes.getComponent().getClassName());
        PrefixActivity places = Screens.open(PrefixActivity.class, prefixes);
        // The prefix screen's pager has two pages.
        assertEquals(2, ((ViewPager) places.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
