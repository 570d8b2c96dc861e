/*
 * Opens the info section through MainActivity's side menu and checks the version text and the
 * call-detection switch persisted in SettingsConfig. It also checks the rate and feedback buttons
 * together with their fallback toasts, and the web links that open WebViewActivity at the server's
 * addresses. The web screen is checked for how it handles the back key, and a hidden environment
 * switch for moving requests to another service. SettingsConfig is a shared singleton, so each
 * test that changes a setting puts the old value back before it ends.
 */
package it.evrelio.paginebianche.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.evrelio.core.service.SettingsConfig;
import it.evrelio.paginebianche.MainActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.WebViewActivity;
import stubserver.StubServer;

import static it.evrelio.paginebianche.fragment.ScreenDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The info screen, its switches and links, the web pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class SeatInfoFragmentTest {

    /**
     * The server has to be running for the web page addresses and the useful-numbers request that
     * the environment test triggers.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** The info section as the side menu opens it. */
    private static MainActivity info() {
        // The drawer item is clicked with a null view at position SECTION_INFO, which is enough
        // for the activity's item listener.
        MainActivity main = open(MainActivity.class, new Intent());
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, MainActivity.SECTION_INFO, 0);
        // The info fragment appears only after the looper runs, so the test waits until its
        // version view exists.
        waitFor(() -> main.findViewById(R.id.app_version) != null);
        return main;
    }

    @Test
    public void showsVersionAndBuildDateAndSwitchesCallDetection() {
        // The telephony feature is declared before info() builds the screen, so the screen is
        // created with telephony present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MainActivity a = info();
        assertEquals("4.6", text(a, R.id.app_version));
        assertFalse(text(a, R.id.app_date).isEmpty());
        ToggleButton toggle = (ToggleButton) a.findViewById(R.id.toggle_button_info);
        // The toggle has to mirror the stored flag; two clicks flip it and then restore it, so the
        // setting ends as it started.
        boolean before = SettingsConfig.getInstance().getBoolean("it.evrelio.mobile.detectcall");
        assertEquals(before, toggle.isChecked());
        toggle.performClick();
        assertEquals(!before, SettingsConfig.getInstance().getBoolean("it.evrelio.mobile.detectcall"));
        toggle.performClick();
        assertEquals(before, SettingsConfig.getInstance().getBoolean("it.evrelio.mobile.detectcall"));
    }

    @Test
    public void rateOpensTheStorePageOrSaysThereIsNoStore() {
        MainActivity a = info();
        a.findViewById(R.id.like_btn).performClick();
        Intent store = started(a);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=it.evrelio.paginebianche", store.getDataString());

        // without an app store the screen stays and says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.like_btn).performClick();
        assertEquals(a.getString(R.string.no_store_available_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackOpensTheMailChooserOrSaysThereIsNoMailApp() {
        MainActivity a = info();
        a.findViewById(R.id.suggestion_btn).performClick();
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual mail intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject ends with the same version string the screen displays.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("4.6"));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.suggestion_btn).performClick();
        assertEquals("Nessuna app di posta disponibile", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesOpenInTheWebScreenAtTheServersAddresses() {
        MainActivity a = info();
        // Links and expected paths are paired by index; the first three carry a fromapp query and
        // the fourth does not.
        int[] links = {R.id.legal_notes, R.id.privacy_info, R.id.faq_info, R.id.fusion_info};
        String[] paths = {"/web/note-legali?fromapp=", "/web/informativa-privacy?fromapp=", "/web/domande-frequenti?fromapp=", "/web/fusione"};
        for (int i = 0; i < links.length; i++) {
            a.findViewById(links[i]).performClick();
            Intent page = started(a);
            String url = page.getStringExtra("url");
            // The url doubles as the assertion message, so a failure shows the address that was
            // actually built.
            assertTrue(url, url.startsWith("http://localhost:18080" + paths[i]));
            WebViewActivity web = open(WebViewActivity.class, page);
            WebView view = (WebView) web.findViewById(R.id.webView);
            // The web screen has to load exactly the url extra it was given.
            assertEquals(url, shadowOf(view).getLastLoadedUrl());
        }
        // back goes through the page history before leaving the screen
        WebViewActivity web = open(WebViewActivity.class, new Intent().putExtra("url", "http://localhost:18080/web/note-legali"));
        WebView view = (WebView) web.findViewById(R.id.webView);
        // Two history entries let the view go back, so the back key has somewhere to go inside the
        // page history.
        shadowOf(view).pushEntryToHistory("http://localhost:18080/web/note-legali");
        shadowOf(view).pushEntryToHistory("http://localhost:18080/web/privacy");
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // One goBack call, with the activity still open, shows that back was used inside the page
        // history.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
    }

    @Test
    public void environmentSwitchMovesTheRequestsToTheChosenService() {
        // The environment is saved and then restored in finally, so later tests keep the original
        // service path even if an assertion fails.
        String before = SettingsConfig.getInstance().get("it.evrelio.mobileenvironment");
        try {
            MainActivity a = info();
            // Five clicks on the env view are what opens the hidden environment dialog.
            for (int i = 0; i < 5; i++) a.findViewById(R.id.env_switcher).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Item 3 of the dialog's list is expected to select the environment named test.
            dialog.getListView().performItemClick(null, 3, 3);
            assertEquals("test", SettingsConfig.getInstance().get("it.evrelio.mobileenvironment"));
            assertEquals("test", text(a, R.id.env));
            // The deep link makes the app fetch useful numbers; the hit path then has to include
            // the test segment.
            deepLink("directory://salute");
            assertTrue(StubServer.hits("mwrapper").stream().anyMatch(h -> h.startsWith("/mwrapper/test/searchusefulnumbers")));
        } finally {
            SettingsConfig.getInstance().set("it.evrelio.mobileenvironment", before);
        }
    }
}
