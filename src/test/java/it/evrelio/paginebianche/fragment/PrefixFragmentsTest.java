/*
 * Robolectric tests of the Italian and international prefix screens, with StubServer started once
 * for the class. ScreenDriver.open and deepLink open each screen through SplashActivity's deep
 * link. The Italian tests fill one of two fields, press calculate and wait for the result list or
 * the no-result text, reading row texts through ScreenDriver.row. The international tests pick a
 * country from the spinner or type a prefix, then read the labels straight after the click.
 */
package it.evrelio.paginebianche.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.evrelio.core.view.GpsTextView;
import it.evrelio.paginebianche.PrefixForActivity;
import it.evrelio.paginebianche.PrefixItaActivity;
import it.evrelio.paginebianche.R;
import stubserver.StubServer;

import static it.evrelio.paginebianche.fragment.ScreenDriver.*;
import static org.junit.Assert.*;

/** Italian prefixes (ItaPrefixFragment) and international prefixes (PrefixFragment). */
@RunWith(RobolectricTestRunner.class)
public class PrefixFragmentsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Each call builds a fresh activity from the deep link's intent, so the tests share no screen
     * state.
     */
    private static PrefixItaActivity italian() {
        return open(PrefixItaActivity.class, deepLink("directory://prefissi-telefonici"));
    }

    @Test
    public void areaCodeOfAPlace() {
        PrefixItaActivity a = italian();
        ((GpsTextView) a.findViewById(R.id.prefixbylocal_text)).setText("Torino");
        // No radio button is set here; placesOfAnAreaCode checks one to search by prefix instead.
        a.findViewById(R.id.prefix_ita_btn_calc).performClick();
        ListView list = (ListView) a.findViewById(R.id.result_ita_prefix_list);
        // waitFor idles the main looper and polls until the list is visible, and fails after 15
        // seconds.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Prefisso: 011", row(list, 0, R.id.prefix_text));
        assertEquals("Località: Torino", row(list, 0, R.id.locality_text));
    }

    @Test
    public void placesOfAnAreaCode() {
        PrefixItaActivity a = italian();
        ((RadioButton) a.findViewById(R.id.rbtn_locbyprefix_ita)).setChecked(true);
        ((EditText) a.findViewById(R.id.localbyprefix_text)).setText("02");
        a.findViewById(R.id.prefix_ita_btn_calc).performClick();
        ListView list = (ListView) a.findViewById(R.id.result_ita_prefix_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Prefix 02 is expected to give two places, in this order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Località: Milano", row(list, 0, R.id.locality_text));
        assertEquals("Località: San Donato Milanese", row(list, 1, R.id.locality_text));
    }

    @Test
    public void emptyFieldFindsNothing() {
        PrefixItaActivity a = italian();
        ((GpsTextView) a.findViewById(R.id.prefixbylocal_text)).setText("");
        a.findViewById(R.id.prefix_ita_btn_calc).performClick();
        TextView none = (TextView) a.findViewById(R.id.no_result_found);
        // An empty place still runs the search, and the empty-result text is what appears.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("Nessun risultato trovato", none.getText().toString());
    }

    private static PrefixForActivity international() {
        return open(PrefixForActivity.class, deepLink("directory://prefissi-internazionali"));
    }

    @Test
    public void countryListAndThePrefixesOfAChosenCountry() {
        PrefixForActivity a = international();
        Spinner states = (Spinner) a.findViewById(R.id.prefix_states_list);
        // The country spinner is expected to hold eleven entries.
        assertEquals(11, states.getAdapter().getCount());
        // Position 3 is expected to be France; the state label changes through the looper, hence
        // the wait.
        states.setSelection(3);
        waitFor(() -> text(a, R.id.prefix_state_name).equals("Stato: Francia"));
        a.findViewById(R.id.prefix_for_btn_calc).performClick();
        // There is no wait after the click, so the result panel must already be shown when the
        // click returns.
        assertEquals(View.VISIBLE, a.findViewById(R.id.prefix_res_ll).getVisibility());
        assertEquals("Prefisso dall'Italia: 0033", text(a, R.id.prefix_from_ita));
        assertEquals("Prefisso per l'Italia: 0039", text(a, R.id.prefix_to_ita));
    }

    @Test
    public void countryOfATypedPrefixAndAPrefixWithNoCountry() {
        PrefixForActivity a = international();
        ((RadioButton) a.findViewById(R.id.rbtn_locbyprefix_for)).setChecked(true);
        EditText prefix = (EditText) a.findViewById(R.id.localbyprefix_text);
        prefix.setText("0049");
        a.findViewById(R.id.prefix_for_btn_calc).performClick();
        // Typing 0049 fills the country label with Germany, while the prefix toward Italy stays
        // 0039.
        assertEquals("Stato: Germania", text(a, R.id.prefix_state_name));
        assertEquals("Prefisso per l'Italia: 0039", text(a, R.id.prefix_to_ita));
        // A prefix with no country still writes the label, with the no-result text after Stato:.
        prefix.setText("0099");
        a.findViewById(R.id.prefix_for_btn_calc).performClick();
        assertEquals("Stato: Nessun risultato trovato", text(a, R.id.prefix_state_name));
    }
}
