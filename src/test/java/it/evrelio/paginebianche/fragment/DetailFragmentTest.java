/*
 * Exercises the detail screen as the app reaches it from deep links, listing rows and stored
 * recent results. It checks the sections, menu items, dialogs and intents the screen produces for
 * fixed records served by StubServer. The ScreenSupport helpers, imported statically, open
 * screens, gather visible text, wait on conditions and count server hits. At the end, private
 * helpers build the options menu without an action bar, pick an entry from the save dialog, and
 * let a test change the server's detail before the screen is built.
 */
package it.evrelio.paginebianche.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.evrelio.core.service.SettingsConfig;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.RichCard;
import it.evrelio.mobile.core.model.Video;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.DetailActivity;
import it.evrelio.paginebianche.ImageGalleryActivity;
import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.R;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.function.Consumer;

import static it.evrelio.paginebianche.fragment.ScreenSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen as the app opens it: from a deep link, a listing row, a recent result. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DetailFragmentTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void freshStorage() throws Exception {
        // Runs before each test. The single favourite and the empty recents asserted below rely on
        // nothing being left over from an earlier test.
        restart();
    }

    @Test
    public void personDetailShowsNamePhonesAndMap() {
        DetailActivity detail = openDeepLink("P001");

        String shown = texts(detail.findViewById(R.id.detail));
        assertTrue(shown, shown.contains("Rossi Mario") && shown.contains("Via Larga 2"));
        assertTrue(texts(detail.findViewById(R.id.fragment_phones)).contains("0286451201"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.staticmap).getVisibility());
        // The static map image is requested asynchronously. The wait holds until the server has
        // logged a staticmap request with the longitude and a pixel size.
        waitUntil(() -> hit("staticmap", "x=9.1932", "xpix="));
        assertEquals("Dettaglio", detail.getSupportActionBar().getTitle().toString());

        // Tapping the number dials rather than calls: ACTION_DIAL with a tel: URI of the number
        // exactly as shown.
        withText(detail.findViewById(R.id.fragment_phones), "0286451201").performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0286451201", dial.getDataString());
    }

    @Test
    public void businessDetailShowsItsSections() {
        DetailActivity detail = openDeepLink("B001");

        assertTrue(texts(detail.findViewById(R.id.detail)).contains("Pizzerie"));
        assertTrue(texts(detail.findViewById(R.id.fragment_email)).contains("info@dagennaro.example"));
        String info = texts(detail.findViewById(R.id.fragment_info));
        assertTrue(info, info.contains("Pizza napoletana") && info.contains("forno a legna"));
        // the logo of a priority listing goes among the images
        assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.detail_images)).getChildCount());

        withText(detail.findViewById(R.id.fragment_website), "www.dagennaro.example").performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.dagennaro.example", browser.getDataString());
        waitUntil(() -> hit("shinystat", "ACTION=WWW"));
    }

    @Test
    public void branchHeaderOpensTheChainSearch() {
        DetailActivity detail = openDeepLink("B009");

        // The branches header, found by its text, is the tap target. It opens a listing whose
        // Response travels as a serializable extra.
        withText(detail.findViewById(R.id.fragment_info), detail.getString(R.string.branches)).performClick();
        Intent listing = nextStarted(detail);

        assertEquals(ListingActivity.class.getName(), listing.getComponent().getClassName());
        Response branches = (Response) listing.getSerializableExtra("response");
        // A TreeSet sorts the ids, so the check does not depend on the order the server returns
        // the branches in.
        java.util.Set<String> ids = new java.util.TreeSet<>();
        for (it.evrelio.mobile.core.model.FullResult branch : branches.getResults()) {
            ids.add(branch.getId());
        }
        assertEquals("[B005, B013, B015]", ids.toString());
    }

    @Test
    public void mediaSectionsShowWhatTheDetailHas() {
        // the server's media: a gallery of three photos, one of a single photo, a virtual tour with a video
        DetailActivity detail = openDeepLink("B007");
        detail.findViewById(R.id.photogallery).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery screen is built from the started intent, so its child count follows the
        // photos in the detail: three here, one for B010 below.
        assertEquals(3, ((ViewGroup) build(ImageGalleryActivity.class, gallery).findViewById(R.id.gallery)).getChildCount());

        detail = openDeepLink("B010");
        detail.findViewById(R.id.photogallery).performClick();
        gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, ((ViewGroup) build(ImageGalleryActivity.class, gallery).findViewById(R.id.gallery)).getChildCount());

        detail = openDeepLink("B017");
        detail.findViewById(R.id.virtual_tour).performClick();
        // The tour opens the URL the server gave for it, with no rewriting.
        assertEquals("http://localhost:18080/web/tour/B017", shadowOf(detail).getNextStartedActivity().getDataString());
        View preview = detail.findViewById(R.id.video_preview);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_video).getVisibility());
        preview.performClick();
        // Tapping the preview hides it, and the tap also logs ACTION=VIDEO, which the next line
        // waits for.
        assertEquals(View.GONE, preview.getVisibility());
        waitUntil(() -> hit("shinystat", "ACTION=VIDEO"));

        // social links and app, from a saved result
        SettingsConfig.getInstance().set("it.evrelio.mobile.recents.results", "{\"results\":[{\"id\":\"M1\",\"name\":\"Museo\","
                + "\"type\":\"B\",\"social\":[{\"type\":\"gplus\",\"url\":\"https://plus.example/m1\"}],"
                + "\"mobileapp\":{\"url\":\"http://localhost:18080/web/app/M1\"}}]}");
        // Recents are read from the JSON stored just above. Index 0 picks its only entry, M1,
        // whose social link and app URL fill the web section and show the plus-one button.
        detail = openRecentResult(0);
        assertTrue(texts(detail.findViewById(R.id.fragment_web)).contains("Museo"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.plusone).getVisibility());
    }

    @Test
    public void emptyMediaListsAndTheSingleVideo() {
        // beside the logo, an empty gallery and an empty video list show neither section
        DetailActivity detail = openChanged("B007", d -> {
            // openChanged edits the detail inside the intent before the screen is built. This test
            // empties both lists, so the screen must hide both sections.
            d.setPhotogallery(new ArrayList<RichCard>());
            d.setVideos(new ArrayList<Video>());
        });
        assertEquals(View.GONE, detail.findViewById(R.id.photogallery).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_video).getVisibility());

        // a video given alone, without the list, is played from its preview
        detail = openChanged("B017", d -> {
            // Only the single-video field is filled and the list is nulled, covering the path
            // where a video is given without a list.
            d.setVideo(d.getVideos().get(0));
            d.setVideos(null);
        });
        View preview = detail.findViewById(R.id.video_preview);
        preview.performClick();
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void mapItemHiddenForANationalSearch() {
        // A search over the whole country hides show-on-map but keeps the navigator item. A
        // deep-linked detail keeps show-on-map visible.
        DetailActivity national = openRow(searchAndList("rossi", "Italia"), 0);
        assertFalse(menuOf(national).findItem(R.id.show_on_map).isVisible());
        assertTrue(menuOf(national).findItem(R.id.open_with_nav).isVisible());

        assertTrue(menuOf(openDeepLink("P001")).findItem(R.id.show_on_map).isVisible());
    }

    @Test
    public void previousAndNextOpenTheNeighbours() {
        ListingActivity listing = searchAndList("rossi", "Milano");
        DetailActivity first = openRow(listing, 0);
        // The first row has no previous entry, so the button is INVISIBLE, keeping its space,
        // rather than GONE.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.prec).getVisibility());

        first.findViewById(R.id.succ).performClick();
        Intent second = nextStarted(first);
        // The next button starts a detail intent whose index is the row's position in the listing,
        // 1 after 0.
        assertEquals(1, second.getIntExtra("index", -1));
        DetailActivity next = build(DetailActivity.class, second);
        assertEquals(View.VISIBLE, next.findViewById(R.id.prec).getVisibility());
        assertTrue(texts(next.findViewById(R.id.detail)).contains("Rossi Paolo"));

        next.findViewById(R.id.prec).performClick();
        // Going back from index 1 starts index 0.
        assertEquals(0, nextStarted(next).getIntExtra("index", -1));
    }

    @Test
    public void saveToFavouritesContactsAndCalendar() {
        DetailActivity detail = openDeepLink("P001");

        // Choice 0 of the save dialog stores the result in favourites. A second save of the same
        // id is refused with the fail toast, and the list stays at one entry.
        chooseWhereToSave(detail, 0);
        String favourites = SettingsConfig.getInstance().get("it.evrelio.mobile.favorites");
        assertEquals("P001", Response.fromString(favourites).getResults().get(0).getId());
        assertEquals(detail.getString(R.string.add_contact_success), ShadowToast.getTextOfLatestToast());
        chooseWhereToSave(detail, 0);
        assertEquals(detail.getString(R.string.add_contact_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Response.fromString(SettingsConfig.getInstance().get("it.evrelio.mobile.favorites")).getResults().size());

        // Choice 1 fills a contact insert. Both numbers are passed, and the postal line joins
        // street, postcode, town and province.
        chooseWhereToSave(detail, 1);
        Intent contact = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Rossi Mario", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("0286451201", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("3331234501", contact.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("Via Larga 2, 20122 Milano (MI)", contact.getStringExtra(ContactsContract.Intents.Insert.POSTAL));

        // Choice 2 starts a calendar event whose description lists each number followed by a
        // newline, including the last.
        chooseWhereToSave(detail, 2);
        Intent event = shadowOf(detail).getNextStartedActivity();
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Contatta Rossi Mario ai numeri: 0286451201\n3331234501\n", event.getStringExtra("description"));
    }

    @Test
    public void shareAndNavigatorIntents() {
        DetailActivity detail = openDeepLink("B001");

        // Share wraps an ACTION_SEND in a chooser, so the real intent is read from EXTRA_INTENT.
        // The text joins name, address and phone with newlines, and the subject puts share_title
        // before the name.
        shadowOf(detail).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Pizzeria Da Gennaro\nVia Torino 12, 20123 Milano (MI)\n0289011301"));
        assertEquals(detail.getString(R.string.share_title) + " Pizzeria Da Gennaro", send.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(detail).clickMenuItem(R.id.open_with_nav);
        // The navigator route carries the detail's latitude, then its longitude, in daddr.
        Uri route = shadowOf(detail).getNextStartedActivity().getData();
        assertEquals("maps.google.com", route.getHost());
        assertEquals("45.4627,9.1851", route.getQueryParameter("daddr"));
    }

    @Test
    public void detailAlreadyInTheRecentsOpensWithoutTheNetwork() {
        ListingActivity listing = searchAndList("rossi", "Milano");
        openRow(listing, 1);
        // The count of /detailpb requests after the first open is the baseline. Opening the same
        // row again must add none, since the detail now comes from the recents.
        int asked = hits("mwrapper", "/detailpb");

        DetailActivity again = openRow(listing, 1);

        assertEquals(asked, hits("mwrapper", "/detailpb"));
        assertTrue(texts(again.findViewById(R.id.detail)).contains("Rossi Paolo"));
    }

    @Test
    public void unknownIdShowsTheError() {
        // X404 is an id the server does not know. The splash must show search_error, start
        // nothing, and leave the recents empty.
        Activity splash = splash("paginebianche://info/X404");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(splash.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(Utils.isNotEmpty(SettingsConfig.getInstance().get("it.evrelio.mobile.recents.results")));
    }

    /** The detail of a deep link, with the server's reply changed before the screen shows it. */
    private static DetailActivity openChanged(String id, Consumer<FullResult> change) {
        Intent intent = nextStarted(splash("paginebianche://info/" + id));
        // The detail is taken out of the intent's Response and changed in place. build then reads
        // the same intent, so the screen shows the changed record.
        change.accept(((Response) intent.getSerializableExtra("response")).getDetail());
        return build(DetailActivity.class, intent);
    }

    private static Menu menuOf(DetailActivity detail) {
        Fragment fragment = detail.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // A PopupMenu supplies an empty Menu without needing an action bar. The fragment's own
        // create and prepare callbacks then fill it, and prepare sets which items are visible.
        Menu menu = new PopupMenu(detail, fragment.getView()).getMenu();
        fragment.onCreateOptionsMenu(menu, detail.getMenuInflater());
        fragment.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static void chooseWhereToSave(DetailActivity detail, int which) {
        shadowOf(detail).clickMenuItem(R.id.add_contact);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // performItemClick needs a row view, so the adapter builds the one for that position.
        // Idling the paused looper afterwards runs the save before the caller asserts.
        choices.performItemClick(choices.getAdapter().getView(which, null, choices), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
