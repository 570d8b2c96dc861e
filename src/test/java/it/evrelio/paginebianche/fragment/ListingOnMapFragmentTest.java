/*
 * Tests ListingOnMapActivity, reached from a listing's menu, with the looper paused. WebView is
 * replaced by Screens.RecordingWebView, whose static URLS list collects every URL loaded into the
 * map view. Because no page script runs, loaded() fires the page-finished callback itself, and a
 * point's link is followed by calling shouldOverrideUrlLoading directly. The activity reaches the
 * page only through javascript: URLs, so assertions read those URLs: pushPoints carries the points
 * as a JSON array, and the buttons send selectPoint, zoom, map-type and centre calls.
 */
package it.evrelio.paginebianche.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import it.evrelio.core.view.WebMapView;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.paginebianche.DetailActivity;
import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.ListingOnMapActivity;
import it.evrelio.paginebianche.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The listing on the map. Under Robolectric the map page runs no script: the test does the
 * page's part, finishing the load and following a point's link.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = Screens.RecordingWebView.class)
public class ListingOnMapFragmentTest {

    /**
     * lastPoints strips this prefix and the trailing two characters ");" to leave the JSON array.
     */
    private static final String PUSH = "javascript:SEAT.map.pushPoints(";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void forgetUrls() {
        // URLS is static and shared across tests, so it is emptied before each one.
        Screens.RecordingWebView.URLS.clear();
    }

    /** The map of a listing, opened from the listing's menu, with its page loaded. */
    private static ListingOnMapActivity mapOf(String what, String where) {
        // Tests that need to recreate the screen call mapScreen instead, to keep its controller.
        return loaded(mapScreen(what, where).get());
    }

    private static ActivityController<ListingOnMapActivity> mapScreen(String what, String where) {
        ListingActivity listing = Screens.open(ListingActivity.class, Screens.searchByName(what, where));
        shadowOf(listing).clickMenuItem(R.id.listing_on_map_button);
        Intent intent = ScreenWait.started(listing);
        assertEquals(ListingOnMapActivity.class.getName(), intent.getComponent().getClassName());
        // The map is built from the caught intent with a controller, so tests can recreate it
        // later.
        ActivityController<ListingOnMapActivity> screen = Robolectric.buildActivity(ListingOnMapActivity.class, intent).setup();
        ScreenWait.until(() -> true);
        return screen;
    }

    private static ListingOnMapActivity loaded(ListingOnMapActivity map) {
        WebMapView view = (WebMapView) map.findViewById(R.id.map);
        // Fires the view's onPageFinished with the URL last loaded into it, as the real page would
        // on finishing.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        return map;
    }

    private static JSONArray lastPoints() throws Exception {
        String url = null;
        for (String u : Screens.RecordingWebView.URLS) {
            // Keeps the last match, so after a recreate or a map-type change the newest push is
            // read. With no match, url stays null and the substring call fails the test.
            if (u.startsWith(PUSH)) url = u;
        }
        // For example, "javascript:SEAT.map.pushPoints([...]);" yields "[...]".
        return new JSONArray(url.substring(PUSH.length(), url.length() - 2));
    }

    private static String last() {
        return Screens.RecordingWebView.URLS.get(Screens.RecordingWebView.URLS.size() - 1);
    }

    private static String shownName(ListingOnMapActivity map) {
        ListView one = (ListView) map.findViewById(R.id.detail_list_on_map);
        // The navigator's list always holds exactly one result.
        assertEquals(1, one.getAdapter().getCount());
        return ((FullResult) one.getAdapter().getItem(0)).getName();
    }

    @Test
    public void resultsArePointsAndAPointOpensItsDetail() throws Exception {
        ListingOnMapActivity map = mapOf("Rossi", "Milano");
        PBListingResponse listing = (PBListingResponse) map.getIntent().getSerializableExtra("response");

        JSONArray points = lastPoints();
        assertEquals(3, points.length());
        // Point 0 is the searched place, of type "from", so result i is point i+1. Point 2 is
        // therefore result 1.
        assertEquals("from", points.getJSONObject(0).getString("type"));
        JSONObject second = points.getJSONObject(2);
        // The JSON double is narrowed to float and compared within 0.0001.
        assertEquals(listing.getResults().get(1).getLongitude(), (float) second.getDouble("lon"), 0.0001f);
        assertTrue(second.getString("url"), second.getString("url").contains("index=1"));

        // the navigator steps through the results one at a time
        assertEquals(listing.getResults().get(0).getName(), shownName(map));
        // The succ button moves the navigator from result 0 to result 1.
        map.findViewById(R.id.succ).performClick();
        assertEquals(listing.getResults().get(1).getName(), shownName(map));

        // the navigator's row and the point open the detail at its place in the listing
        ListView one = (ListView) map.findViewById(R.id.detail_list_on_map);
        // The row now shows result 1, so the detail opens with index 1.
        one.performItemClick(one.getAdapter().getView(0, null, one), 0, 0);
        assertEquals(1, ScreenWait.started(map).getIntExtra("index", -1));

        WebMapView view = (WebMapView) map.findViewById(R.id.map);
        // The point's relative url is resolved against the stub server's static map path, as a
        // link on the page would be.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "http://localhost:" + StubServer.PORT + "/static/map/" + second.getString("url"));
        Intent detail = ScreenWait.started(map);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("index", -1));
        assertEquals("LISTING_MAPPA", detail.getStringExtra("action"));
    }

    @Test
    public void rotatedMapStepsBackToTheLastResult() throws Exception {
        ActivityController<ListingOnMapActivity> screen = mapScreen("Rossi", "Milano");
        loaded(screen.get());
        // After recreation the new map view needs its own page-finished call before points are
        // pushed again.
        screen.recreate();
        ListingOnMapActivity map = loaded(screen.get());
        PBListingResponse listing = (PBListingResponse) map.getIntent().getSerializableExtra("response");

        assertEquals(3, lastPoints().length());
        // The prec button, pressed from the first result, goes round to the last one, here result
        // 1.
        map.findViewById(R.id.prec).performClick();
        assertEquals(listing.getResults().get(1).getName(), shownName(map));
    }

    @Test
    public void listingWithoutPointsShowsOnlyItsPlace() throws Exception {
        // the one result is an office of a chain, which the map leaves out
        ListingOnMapActivity map = mapOf("Poste", "Milano");

        // Only the place point is pushed, and the navigator is hidden.
        assertEquals(1, lastPoints().length());
        assertEquals(View.GONE, map.findViewById(R.id.map_navigator).getVisibility());
    }

    @Test
    public void mapTypeZoomAndCentre() throws Exception {
        ListingOnMapActivity map = mapOf("Farmacia", "Milano");
        int points = lastPoints().length();

        shadowOf(map).clickMenuItem(R.id.map_type_orto);
        // The map-type pick sends setMapType with PGMAP_TYPE_ORTO, and the number of points pushed
        // stays the same.
        assertTrue(Screens.RecordingWebView.URLS.contains("javascript:SEAT.map.setMapType(PGMAP_TYPE_ORTO);"));
        assertEquals(points, lastPoints().length());
        // the navigator still goes round the results once: after the last comes the first point
        for (int i = 1; i < points; i++) {
            // The count of points includes the place, so points−1 presses is one per result. With
            // four points, three presses go 0→1→2 and back to 0.
            map.findViewById(R.id.succ).performClick();
        }
        assertEquals("javascript:SEAT.map.selectPoint(0);", last());

        map.findViewById(R.id.zoom_in_button).performClick();
        map.findViewById(R.id.zoom_out_button).performClick();
        ImageView centre = (ImageView) map.findViewById(R.id.center_on_map_button);
        centre.performClick();
        PBListingResponse listing = (PBListingResponse) map.getIntent().getSerializableExtra("response");
        // The last three URLs are zoom in, zoom out, then a centre call with the listing's
        // longitude before its latitude and no trailing semicolon.
        int n = Screens.RecordingWebView.URLS.size();
        assertEquals("javascript:SEAT.map.zoomIn();", Screens.RecordingWebView.URLS.get(n - 3));
        assertEquals("javascript:SEAT.map.zoomOut();", Screens.RecordingWebView.URLS.get(n - 2));
        assertEquals("javascript:SEAT.map.setMapCenter(" + listing.getLongitude() + ", " + listing.getLatitude() + ")",
                Screens.RecordingWebView.URLS.get(n - 1));
    }
}
