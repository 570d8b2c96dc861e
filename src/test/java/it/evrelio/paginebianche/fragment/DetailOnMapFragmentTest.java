/*
 * Checks the map screen of a detail: the points sent to its web page, the route steps shown from
 * the JavaScript bridge's reply, the route and map-type menu items, map links, and the dialog that
 * changes the start point. A detail Response is first obtained by tapping the first result row of
 * a listing search. The map activity is then built with that Response. RecordingWebView keeps
 * every URL loaded into the web view, so last() reads the most recent JavaScript call, and
 * forgetUrls clears the list before each test so one test's calls never count in another.
 */
package it.evrelio.paginebianche.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import it.evrelio.core.view.WebMapView;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.paginebianche.DetailActivity;
import it.evrelio.paginebianche.DetailOnMapActivity;
import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.newstart.SetNewStartDialog;
import stubserver.StubServer;

import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail on the map with its route. Under Robolectric the map page runs no script: the test
 * does the page's part, finishing the load and answering the bridge with a straight-line route as
 * the stand-in page computes it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = Screens.RecordingWebView.class)
public class DetailOnMapFragmentTest {

    /** The route the stand-in page answers: one straight step and the arrival. */
    private static final String ROUTE = "{\"td\":%d,\"tt\":%d,\"rleg\":[{\"dir\":0,\"dsc\":\"in linea retta verso nord\",\"pdes\":%d},"
            + "{\"dir\":8,\"dsc\":\"destinazione\",\"pdes\":0}]}";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void forgetUrls() {
        Screens.RecordingWebView.URLS.clear();
    }

    /** The detail of Rossi Mario in Milano, as its listing row opens it. */
    private static Response detail() {
        return detail("Rossi Mario", "Milano");
    }

    private static Response detail(String what, String where) {
        ListingActivity listing = Screens.open(ListingActivity.class, Screens.searchByName(what, where));
        ListView list = (ListView) listing.findViewById(R.id.results_list);
        // Header views come first in the list, so the header count is the position of the first
        // result row.
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The detail screen is not built. Only the Response it would receive is taken from the
        // started intent.
        return (Response) ScreenWait.started(listing).getSerializableExtra("response");
    }

    /** The map of a detail, opened as the detail's show-on-map opens it, with its page loaded. */
    private static DetailOnMapActivity mapOf(Response detail) {
        return loaded(mapScreen(detail).get());
    }

    private static ActivityController<DetailOnMapActivity> mapScreen(Response detail) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DetailOnMapActivity.class);
        intent.putExtra("response", detail);
        ActivityController<DetailOnMapActivity> screen = Robolectric.buildActivity(DetailOnMapActivity.class, intent).setup();
        ScreenWait.until(() -> true);
        return screen;
    }

    private static DetailOnMapActivity loaded(DetailOnMapActivity map) {
        WebMapView view = view(map);
        // The page load is finished by hand with the last loaded URL. The fragment pushes its
        // points only after this, as the pushPoints check in the first test shows.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        return map;
    }

    private static WebMapView view(DetailOnMapActivity map) {
        return (WebMapView) map.findViewById(R.id.map);
    }

    /** The page's answer to updateRoute, through the bridge. */
    private static void answerRoute(DetailOnMapActivity map, int meters, int seconds) {
        // meters fills both the total distance and the first step's length. With 1250 and 90, the
        // step reads 1250mt and the trip time 00:01:30.
        String plan = String.format(ROUTE, meters, seconds, meters);
        // The same plan is sent both as the only alternative and as rplan.
        bridge(map).afterRoute("{\"alternatives\":[" + plan + "],\"rplan\":[" + plan + "]}");
        ScreenWait.until(() -> true);
    }

    private static DetailOnMapFragment.JavascriptBridge bridge(DetailOnMapActivity map) {
        // The bridge is the object the fragment registered on the web view under the name
        // jsInterface.
        return (DetailOnMapFragment.JavascriptBridge) shadowOf(view(map)).getJavascriptInterface("jsInterface");
    }

    private static String text(DetailOnMapActivity map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    private static String last() {
        // This throws when nothing was recorded. Each test calls it only after the map has loaded.
        return Screens.RecordingWebView.URLS.get(Screens.RecordingWebView.URLS.size() - 1);
    }

    @Test
    public void routeFromTheBridgeShowsItsSteps() {
        Response detail = detail();
        DetailOnMapActivity map = mapOf(detail);
        // The search position is pushed as the from point and the detail's coordinates as the to
        // point.
        assertEquals("javascript:SEAT.map.pushPoints([{\"type\" : \"from\", \"lon\" : " + detail.getLongitude()
                + ", \"lat\" : " + detail.getLatitude() + "}, {\"type\" : \"to\", \"lon\" : "
                + detail.getDetail().getLongitude() + ", \"lat\" : " + detail.getDetail().getLatitude() + "}]);", last());

        answerRoute(map, 1250, 90);
        assertEquals(View.VISIBLE, map.findViewById(R.id.step_list).getVisibility());
        // The expected strings: the first step reads as a straight continuation with its length,
        // 90 seconds shows as 00:01:30, and 1250 meters as 1.2Km.
        assertEquals("Prosegui in linea retta verso nord per 1250mt", text(map, R.id.detail));
        assertEquals("00:01:30", text(map, R.id.trip_time));
        assertEquals("1.2Km", text(map, R.id.dist));

        map.findViewById(R.id.succ).performClick();
        assertEquals("Arrivo: destinazione", text(map, R.id.detail));
        // Next shows the arrival step and moves the map one step right. Previous then brings back
        // the first step's text.
        assertEquals("javascript:SEAT.map.step(\"right\");", last());
        map.findViewById(R.id.prec).performClick();
        assertEquals("Prosegui in linea retta verso nord per 1250mt", text(map, R.id.detail));
    }

    @Test
    public void startAndKeepLeftSteps() {
        DetailOnMapActivity map = mapOf(detail());
        // Per the assertions below, direction 99 on the first step gives the start wording. The
        // second step, with direction 7, shows only its description. Each step adds direction_next
        // and its length in mt.
        bridge(map).afterRoute("{\"rplan\":[{\"td\":300,\"tt\":60,\"rleg\":[{\"dir\":99,\"dsc\":\"Via Larga\",\"pdes\":100},"
                + "{\"dir\":7,\"dsc\":\"Via Torino\",\"pdes\":200}]}]}");
        ScreenWait.until(() -> true);
        String next = map.getString(R.string.direction_next);

        assertEquals("Partenza da Via Larga" + next + "100mt", text(map, R.id.detail));
        map.findViewById(R.id.succ).performClick();
        assertEquals("Via Torino" + next + "200mt", text(map, R.id.detail));
    }

    @Test
    public void routeAfterLeavingTheMapIsDropped() {
        ActivityController<DetailOnMapActivity> screen = mapScreen(detail());
        DetailOnMapFragment.JavascriptBridge bridge = bridge(loaded(screen.get()));
        // The screen is torn down before the route arrives. The test passes as long as afterRoute
        // on the destroyed screen throws nothing.
        screen.pause().stop().destroy();

        bridge.afterRoute("{\"rplan\":[" + String.format(ROUTE, 1250, 90, 1250) + "]}");
        ScreenWait.until(() -> true);
    }

    @Test
    public void routeTypesMapTypeAndNavigator() {
        DetailOnMapActivity map = mapOf(detail());
        answerRoute(map, 1250, 90);

        shadowOf(map).clickMenuItem(R.id.ped_route);
        // Choosing the walking route asks the page for a new route and names the callback the
        // reply must go to. The 900-second reply then shows 00:15:00.
        assertEquals("javascript:SEAT.map.updateRoute('percorsoAPiedi', 'SEAT.map.afterRoute')", last());
        answerRoute(map, 1250, 900);
        assertEquals("00:15:00", text(map, R.id.trip_time));
        for (int type : new int[]{R.id.short_route, R.id.quick_route, R.id.no_toll_route}) {
            shadowOf(map).clickMenuItem(type);
            assertTrue(last(), last().startsWith("javascript:SEAT.map.updateRoute('percorso"));
        }
        // The loop ends on the no-toll type, so the last request names it.
        assertTrue(last().contains("percorsoNoPedaggio"));

        shadowOf(map).clickMenuItem(R.id.map_type_mixed);
        // setMapType is not the last call, because a step(0) follows it; hence the contains check.
        assertTrue(Screens.RecordingWebView.URLS.contains("javascript:SEAT.map.setMapType(PGMAP_TYPE_MIXED);"));
        assertEquals("javascript:SEAT.map.step(0);", last());

        shadowOf(map).clickMenuItem(R.id.open_with_nav);
        Intent nav = ScreenWait.started(map);
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        // The navigator gets a maps URL that starts with the saddr start point.
        assertTrue(nav.getDataString(), nav.getDataString().startsWith("http://maps.google.com/maps?saddr="));
    }

    @Test
    public void mapLinkOpensItsDetail() {
        DetailOnMapActivity map = mapOf(detail());
        WebMapView view = view(map);
        // The web client intercepts a link under /static/map/detailpb and opens it as the detail
        // of B002, instead of loading it in the page.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "http://localhost:" + StubServer.PORT + "/static/map/detailpb?id=B002&index=0");

        Intent detail = ScreenWait.started(map);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Farmacia Centrale", ((Response) detail.getSerializableExtra("response")).getDetail().getName());
    }

    @Test
    public void newStartIsGeocodedAndTheRouteRedrawn() {
        DetailOnMapActivity map = mapOf(detail());
        SetNewStartDialog dialog = openNewStart(map, "Torino");

        ScreenWait.until(() -> last().startsWith("javascript:SEAT.map.updateRoute("));
        assertTrue(ScreenWait.searched("/geocode?", "where=Torino"));
        // updateRoute is last, so the second-to-last URL is the pushPoints carrying the geocoded
        // start.
        String ends = Screens.RecordingWebView.URLS.get(Screens.RecordingWebView.URLS.size() - 2);
        assertTrue(ends, ends.startsWith("javascript:SEAT.map.pushPoints([{\"type\" : \"from\", \"lon\" : 7.6869"));
        assertNull(dialog.getDialog());
    }

    @Test
    public void emptyNewStartRoutesFromThePosition() throws Exception {
        DetailOnMapActivity map = mapOf(detail());
        // The device position fills in for an empty field. It is removed in finally, so later
        // tests never inherit it.
        PlaceFieldsTest.devicePosition(7.6869, 45.0703);
        try {
            SetNewStartDialog dialog = openNewStart(map, "");

            ScreenWait.until(() -> last().startsWith("javascript:SEAT.map.updateRoute("));
            String ends = Screens.RecordingWebView.URLS.get(Screens.RecordingWebView.URLS.size() - 2);
            assertTrue(ends, ends.startsWith("javascript:SEAT.map.pushPoints([{\"type\" : \"from\", \"lon\" : 7.6869, \"lat\" : 45.0703}"));
            assertNull(dialog.getDialog());
        } finally {
            new PlaceFieldsTest().forgetPosition();
        }
    }

    @Test
    public void unknownNewStartKeepsTheRoute() {
        DetailOnMapActivity map = mapOf(detail());
        SetNewStartDialog dialog = openNewStart(map, "Xyzzy");

        // The server has no geocode result for this place. The dialog still closes, and no new
        // route is requested.
        ScreenWait.until(() -> dialog.getDialog() == null);
        assertTrue(ScreenWait.searched("/geocode?", "where=Xyzzy"));
        assertFalse(last().startsWith("javascript:SEAT.map.updateRoute("));
    }

    @Test
    public void newStartFailingAfterTheDialogIsClosed() {
        DetailOnMapActivity map = mapOf(detail());
        // With the server stopped, the geocode fails while the dialog is being cancelled. The test
        // waits for the AsyncTask pool to drain so the failure has run, then checks that no route
        // was asked for. The server is restarted in finally for the other tests.
        StubServer.stop();
        try {
            SetNewStartDialog dialog = openNewStart(map, "Torino");
            dialog.getView().findViewById(R.id.btn_cancel).performClick();
            map.getSupportFragmentManager().executePendingTransactions();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            ScreenWait.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            ScreenWait.until(() -> true);

            assertNull(dialog.getDialog());
            assertFalse(last().startsWith("javascript:SEAT.map.updateRoute("));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void newStartAfterRotationRedrawsTheRoute() {
        ActivityController<DetailOnMapActivity> screen = mapScreen(detail());
        shadowOf(loaded(screen.get())).clickMenuItem(R.id.change_from);
        ScreenWait.until(() -> true);
        // recreate() rebuilds the activity while the fragment manager keeps the dialog fragment.
        // The new page must be loaded again before the confirm can redraw the route.
        screen.recreate();
        DetailOnMapActivity map = loaded(screen.get());

        SetNewStartDialog dialog = (SetNewStartDialog) map.getSupportFragmentManager()
                .findFragmentByTag(SetNewStartDialog.class.getCanonicalName());
        ((EditText) dialog.getView().findViewById(R.id.where)).setText("Torino");
        dialog.getView().findViewById(R.id.btn_confirm_new_start).performClick();

        ScreenWait.until(() -> last().startsWith("javascript:SEAT.map.updateRoute("));
        assertNull(dialog.getDialog());
    }

    @Test
    public void townLevelEntryShowsTheWarning() {
        Response street = detail();
        // the server knows where this entry is only at the town
        mapOf(detail("Cedrone", "San Donato Val di Comino"));

        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning.findViewById(R.id.btn_ok));
        assertTrue(warning.isShowing());
        // The warning is closed by its ok button.
        warning.findViewById(R.id.btn_ok).performClick();
        assertFalse(warning.isShowing());

        // one placed at its street number gives no warning
        mapOf(street);
        // assertSame shows that no new dialog opened for the entry placed at a street number.
        assertSame(warning, ShadowDialog.getLatestDialog());
    }

    private static SetNewStartDialog openNewStart(DetailOnMapActivity map, String place) {
        shadowOf(map).clickMenuItem(R.id.change_from);
        ScreenWait.until(() -> true);
        // The change-from item shows the dialog as a fragment tagged with its class's canonical
        // name. The idle above lets that transaction run first.
        SetNewStartDialog dialog = (SetNewStartDialog) map.getSupportFragmentManager()
                .findFragmentByTag(SetNewStartDialog.class.getCanonicalName());
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.where)).setText(place);
        view.findViewById(R.id.btn_confirm_new_start).performClick();
        return dialog;
    }
}
