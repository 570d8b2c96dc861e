/*
 * Exercises ListingActivity and its ListingFragment against the stub server with the looper
 * paused. Each test builds a search intent, opens the listing, acts on it, then checks the next
 * intent caught by ScreenWait.started and the query strings matched by ScreenWait.searched. The
 * intent comes from a name search via Screens.searchByName, a phone search from the home screen,
 * or a deep link through SplashActivity. Paging controls are header or footer rows of the results
 * list, so helpers walk the adapter and build each view to find them by id. The options menu is
 * built by hand through the fragment's own callbacks.
 */
package it.evrelio.paginebianche.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.paginebianche.DetailActivity;
import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.SplashActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The results list as a search opens it: paging, menu, tabs, empty state, rows. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ListingFragmentTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private static ListingActivity listing(Intent intent) {
        return Screens.open(ListingActivity.class, intent);
    }

    private static PBListingResponse response(Intent intent) {
        // Both the intent that opens a listing and the one it starts carry a serialized
        // PBListingResponse under "response".
        return (PBListingResponse) intent.getSerializableExtra("response");
    }

    private static ListView results(ListingActivity listing) {
        return (ListView) listing.findViewById(R.id.results_list);
    }

    /** A row, header or footer of the list, as the list would show it. */
    private static View row(ListView list, int position) {
        // A null recycled view makes the adapter inflate a new view on each call, so views
        // returned here are not the ones on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static View withId(ListView list, int id) {
        // Walks every adapter position, headers and footers included, and returns the first built
        // view whose root id matches. A null result means the control is absent, which the paging
        // tests assert.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (v.getId() == id) {
                return v;
            }
        }
        return null;
    }


    private static Menu menu(ListingActivity listing) {
        ListingFragment fragment = (ListingFragment) listing.getSupportFragmentManager().findFragmentById(R.id.listing);
        // The PopupMenu only supplies an empty Menu. The fragment's create and then prepare
        // callbacks fill it and set visibility and checked states, in the order Android calls
        // them.
        Menu menu = new PopupMenu(listing, listing.findViewById(R.id.listing)).getMenu();
        fragment.onCreateOptionsMenu(menu, listing.getMenuInflater());
        fragment.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void pagingGoesToNextAndPreviousPage() {
        ListingActivity first = listing(Screens.searchByName("a", "Italia"));
        // The first page offers no previous-page control.
        assertNull(withId(results(first), R.id.paging_prev));

        // The next-page control starts a new listing for page 2, and the request sent carries
        // page=2.
        withId(results(first), R.id.paging_next).performClick();
        Intent next = ScreenWait.started(first);
        assertEquals(2, (int) response(next).getCurrentPage());
        assertTrue(ScreenWait.searched("page=2"));

        ListingActivity second = listing(next);
        // Page 2 is the last here, so it has a previous control but no next.
        assertNull(withId(results(second), R.id.paging_next));
        withId(results(second), R.id.paging_prev).performClick();
        assertEquals(1, (int) response(ScreenWait.started(second)).getCurrentPage());
    }

    @Test
    public void moreLooksFurtherAroundThePosition() {
        // a link to the people and businesses around a point, ten a page, on its last page
        SplashActivity splash = Screens.open(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("paginebianche://listing?lon=9.19&lat=45.4642&pagesize=10&page=2")));
        // The splash screen hands the deep link on as a listing, here page 2 of ten-per-page
        // results, which is the last page.
        ListingActivity last = listing(ScreenWait.started(splash));
        assertNull(withId(results(last), R.id.paging_next));

        // On the last page the "more" control widens the search. The request carries rgc=13 but
        // not page=2, and the new response has zoom level 12 and starts again at page 1.
        withId(results(last), R.id.paging_more).performClick();
        PBListingResponse wider = response(ScreenWait.started(last));
        assertTrue(ScreenWait.searched("/searchpb?", "rgc=13"));
        assertFalse(ScreenWait.searched("rgc=13", "page=2"));
        assertEquals(12, (int) wider.getZoomLevel());
        assertEquals(1, (int) wider.getCurrentPage());
    }

    @Test
    public void menuSortsFiltersAndPicksTheType() {
        ListingActivity listing = listing(Screens.searchByName("a", "Milano"));
        // All three menu buttons show, and "both" is the type checked by default.
        Menu menu = menu(listing);
        assertTrue(menu.findItem(R.id.sortby_button).isVisible());
        assertTrue(menu.findItem(R.id.type_button).isVisible());
        assertTrue(menu.findItem(R.id.filterby_button).isVisible());
        assertTrue(menu.findItem(R.id.type_both).isChecked());

        // Passing the item with FEATURE_OPTIONS_PANEL handles it as a pick from the options menu.
        listing.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.sortby_namedesc));
        List<FullResult> sorted = response(ScreenWait.started(listing)).getResults();
        assertTrue(ScreenWait.searched("sortby=namedesc"));
        // Descending order by name means the first name sorts after the last, ignoring case.
        assertTrue(sorted.get(0).getName().compareToIgnoreCase(sorted.get(sorted.size() - 1).getName()) > 0);

        // The second filter entry's title, lowercased, becomes the filterby value. The first
        // filtered result's category must carry that same title.
        MenuItem filter = menu.findItem(R.id.filterby_button).getSubMenu().getItem(1);
        listing.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, filter);
        PBListingResponse filtered = response(ScreenWait.started(listing));
        assertTrue(ScreenWait.searched("filterby=" + filter.getTitle().toString().toLowerCase()));
        assertEquals(filter.getTitle().toString(), filtered.getResults().get(0).getCategory().getDescription());

        // Picking people sends type=people, and the stub answers that search with zero results.
        listing.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.type_people));
        assertEquals(0, (int) response(ScreenWait.started(listing)).getResultsNumber());
        assertTrue(ScreenWait.searched("type=people"));
    }

    @Test
    public void tabsSwitchBetweenChainAndOtherResults() {
        ListingActivity organic = listing(Screens.searchByName("Poste", "Roma"));
        TextView gcTab = (TextView) organic.findViewById(R.id.gc_tab);
        // A name search for "Poste" in "Roma" shows a chain tab labelled with the chain's name.
        assertEquals("Poste Italiane", gcTab.getText().toString());

        gcTab.performClick();
        Intent gc = ScreenWait.started(organic);
        // The chain tab searches again with searchtype=gc. The listing it opens keeps the tab
        // label and shows the listing header.
        assertTrue(ScreenWait.searched("searchtype=gc"));
        ListingActivity chain = listing(gc);
        assertEquals("Poste Italiane", ((TextView) chain.findViewById(R.id.gc_tab)).getText().toString());
        assertEquals(View.VISIBLE, chain.findViewById(R.id.listing_header).getVisibility());

        // The other-results tab goes back to searchtype=organic.
        chain.findViewById(R.id.others_tab).performClick();
        ScreenWait.started(chain);
        assertTrue(ScreenWait.searched("searchtype=organic"));
    }

    @Test
    public void leavingTheChainListingBeforeItsHeaderImageArrives() {
        ListingActivity organic = listing(Screens.searchByName("Poste", "Roma"));
        organic.findViewById(R.id.gc_tab).performClick();
        Intent gc = ScreenWait.started(organic);
        // the header image is fetched again, and held until the listing is gone
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().pause();
        // A controller is used so the test can pause, stop and destroy this listing while the
        // image loader is paused.
        ActivityController<ListingActivity> chain = Robolectric.buildActivity(ListingActivity.class, gc).setup();
        TextView header = (TextView) chain.get().findViewById(R.id.listing_header);
        chain.pause().stop().destroy();
        // Resuming lets the held load finish after the listing is destroyed. The test waits until
        // the header's top compound drawable, index 1 of the relative drawables, is set.
        ImageLoader.getInstance().resume();
        ScreenWait.until(() -> header.getCompoundDrawablesRelative()[1] != null);
    }

    @Test
    public void emptyListingShowsWhyAndCallsTheHelpNumber() {
        // a number known only as spam: no entry in the directory
        ListingActivity listing = listing(phoneSearch("3400000000"));
        // The empty container shows, and its title includes the resume_phone_maybe_privacy text.
        assertEquals(View.VISIBLE, listing.findViewById(R.id.empty_container).getVisibility());
        String why = ((TextView) listing.findViewById(R.id.title_no_results)).getText().toString();
        assertTrue(why, why.contains(listing.getString(R.string.resume_phone_maybe_privacy)));

        // The help button dials ppg_call_number through ACTION_DIAL with a tel: URI.
        listing.findViewById(R.id.ppg_call_action).performClick();
        Intent call = ScreenWait.started(listing);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + listing.getString(R.string.ppg_call_number), call.getDataString());
    }

    @Test
    public void rowButtonsCallAndGuide() {
        ListingActivity listing = listing(Screens.searchByName("Pizzeria", "Milano"));
        ListView list = results(listing);
        // without telephony the row has no call button
        shadowOf(listing.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        // The first row after the headers is built while telephony is off, so its call button is
        // GONE.
        assertEquals(View.GONE, row(list, list.getHeaderViewsCount()).findViewById(R.id.call_now).getVisibility());
        // Telephony is turned back on before the next row is built. Every row() call builds a new
        // view under the current feature state.
        shadowOf(listing.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        View top = row(list, list.getHeaderViewsCount());
        assertEquals(View.VISIBLE, top.findViewById(R.id.buttons).getVisibility());

        top.findViewById(R.id.call_now).performClick();
        // The number comes from the stub's data for the first pizzeria result.
        assertEquals("tel:0289011301", ScreenWait.started(listing).getDataString());
        top.findViewById(R.id.take_me_there).performClick();
        Intent guide = ScreenWait.started(listing);
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        // The guide opens a maps.google.com URL that starts with a saddr parameter.
        assertTrue(guide.getDataString(), guide.getDataString().startsWith("http://maps.google.com/maps?saddr="));
    }

    @Test
    public void rowOpensItsDetail() {
        // a detail seen before would open from the recents, without the network
        it.evrelio.core.service.SettingsConfig.getInstance().remove("it.evrelio.mobile.recents.results");
        ListingActivity listing = listing(Screens.searchByName("Rossi", "Milano"));
        ListView list = results(listing);
        // The first position after the headers plus one is the second result, which is why the
        // detail receives index 1.
        int position = list.getHeaderViewsCount() + 1;
        list.performItemClick(row(list, position), position, position);

        Intent detail = ScreenWait.started(listing);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("index", -1));
        assertEquals("SCHEDA_LISTATO", detail.getStringExtra("action"));
        FullResult shown = (FullResult) list.getItemAtPosition(position);
        // The detail is fetched from /detailpb? with the id of the row that was clicked.
        assertTrue(ScreenWait.searched("/detailpb?", "id=" + shown.getId()));
        assertEquals(shown.getName(), ((Response) detail.getSerializableExtra("response")).getDetail().getName());

        // a row reused for a result without a URL keeps no request of the result it showed
        ((FullResult) list.getItemAtPosition(position - 1)).setUrl(null);
        // The first result, with its URL cleared, is rendered into the view built for the second
        // row. The view's request tag must then be null.
        assertNull(list.getAdapter().getView(position - 1, row(list, position), list).getTag(R.id.request));
    }

    private static Intent phoneSearch(String tel) {
        // Home tab 1 is the phone search. The helper returns the intent the search starts, which
        // callers open as a listing.
        it.evrelio.paginebianche.MainActivity main = Screens.home(1);
        ((android.widget.EditText) main.findViewById(R.id.phoneNumber)).setText(tel);
        main.findViewById(R.id.search_byphone_button).performClick();
        return ScreenWait.started(main);
    }
}
