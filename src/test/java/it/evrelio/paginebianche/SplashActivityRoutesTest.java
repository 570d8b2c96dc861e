/*
 * Starts SplashActivity on a deep link, waits for the intent it starts, and checks the target
 * activity and its extras. StubServer.hits shows which requests reached the stub server along the
 * way. route also asserts that the splash finishes itself. A server check passes when one recorded
 * request contains every given fragment, so the order of a URL's parameters does not matter.
 */
package it.evrelio.paginebianche;

import android.content.Intent;
import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import it.evrelio.mobile.core.model.Place;
import it.evrelio.mobile.core.model.Response;
import stubserver.StubServer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SplashActivity's routes: each link opens its screen, through the server where the route asks it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SplashActivityRoutesTest {

    /**
     * Runs once, before any test of the class.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Starts SplashActivity on the link and returns the intent of the screen it opens. */
    private static Intent route(String link) {
        // setup runs the activity's start. The route's work then waits on the paused looper, which
        // nextStarted idles.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent next = AppTestSupport.nextStarted(splash);
        assertTrue("the splash closes behind the screen it opens", splash.isFinishing());
        return next;
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * A service with no recorded hits gives false. With no parts given, all stays true, so any hit
     * for the service counts.
     */
    private static boolean serverGot(String service, String... parts) {
        for (String hit : StubServer.hits(service)) {
            boolean all = true;
            for (String part : parts) {
                // &= keeps going through the remaining parts after one fails; the result is the
                // same.
                all &= hit.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void callerCardLinkOpensDetail() {
        // the link PbCallDetectService builds: the paginebianche:// scheme is stripped like the others
        Intent next = route("paginebianche://info/P001");

        assertOpens(DetailActivity.class, next);
        // The response extra carries the detail whose id matches the link's path.
        assertEquals("P001", ((Response) next.getSerializableExtra("response")).getDetail().getId());
        assertTrue(serverGot("mwrapper", "/detailpb", "id=P001"));
    }

    @Test
    public void reviewsLinkAsksReviewsSection() {
        assertOpens(DetailActivity.class, route("directory://info/B007/recensioni"));
        // The recensioni path segment must turn into section=reviews in the detail request.
        assertTrue(serverGot("mwrapper", "/detailpb", "id=B007", "section=reviews"));
    }

    @Test
    public void listingLinkOpensListing() {
        Intent next = route("http://m.directory.example/listing?what=Rossi&where=Milano");

        assertOpens(ListingActivity.class, next);
        // The listing receives its PAG extra as LISTING_Q.
        assertEquals("LISTING_Q", next.getStringExtra("PAG"));
        assertTrue(serverGot("mwrapper", "/searchpb", "what=Rossi", "where=Milano"));
    }

    @Test
    public void serviceLinksOpenTheirScreens() {
        assertOpens(SSNActivity.class, route("directory://codice-fiscale"));
        assertOpens(ZipActivity.class, route("directory://cap"));
        assertOpens(PrefixItaActivity.class, route("directory://prefissi-telefonici"));
        // any other action names its activity
        assertOpens(WebViewActivity.class, route("directory://webView?url=http%3A%2F%2Flocalhost"));
        // An action with no screen of its own ends on MainActivity.
        assertOpens(MainActivity.class, route("directory://nessuna-pagina"));
    }

    @Test
    public void usefulNumbersLinkOpensItsCategory() {
        Intent next = route("directory://emergenze");

        assertOpens(UsefulNumbersActivity.class, next);
        assertEquals("emergenze", next.getStringExtra("category"));
        // The useful-numbers reply arrives in the intent with at least one result.
        assertTrue(((Response) next.getSerializableExtra("response")).getResults().size() > 0);
        assertTrue(serverGot("mwrapper", "/searchusefulnumbers", "categories=emergenze"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void internationalPrefixesLinkOpensCountries() {
        Intent next = route("directory://prefissi-internazionali");

        assertOpens(PrefixForActivity.class, next);
        // Only the places extra is checked here, not the server.
        assertFalse(((List<Place>) next.getSerializableExtra("places")).isEmpty());
    }

    @Test
    public void documentsLinkOpensDocuments() {
        Intent next = route("directory://documenti-procedure");

        assertOpens(DocumentActivity.class, next);
        // With no parts, any request to searchdocuments passes the check.
        assertTrue(serverGot("mwrapper", "/searchdocuments"));
    }

    @Test
    public void everyStartIsTracked() {
        route("directory://cap");

        // The start is recorded on the shinystat service with both PAG=START and FONTE=LANCIO in
        // one request.
        assertTrue(serverGot("shinystat", "PAG=START", "FONTE=LANCIO"));
    }
}
