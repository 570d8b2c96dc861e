/*
 * Robolectric tests of the tax-code form, opened by deep link through ScreenDriver, with
 * StubServer started once for the class. form waits for the country spinner's adapter, and fill
 * sets name, surname, sex and a date through the date picker dialog. calc presses calculate and
 * returns the shown text, which is either a code or a message. The tests cover births in Italy and
 * abroad, copying the code, an unknown place and when the calculate button is enabled.
 */
package it.evrelio.paginebianche.fragment;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.evrelio.core.view.GpsTextView;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.SSNActivity;
import stubserver.StubServer;

import static it.evrelio.paginebianche.fragment.ScreenDriver.*;
import static org.junit.Assert.*;

/** The tax code of people born in Italy and abroad, copying it, the server's message, empty fields. */
@RunWith(RobolectricTestRunner.class)
public class SSNFragmentTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** The form as the deep link opens it, once the country list has arrived. */
    private static SSNActivity form() {
        SSNActivity a = open(SSNActivity.class, deepLink("directory://codice-fiscale"));
        Spinner states = (Spinner) a.findViewById(R.id.ssn_states_list);
        // A test starts only after the spinner has an adapter, and fails after waitFor's 15
        // seconds otherwise.
        waitFor(() -> states.getAdapter() != null);
        return a;
    }

    private static void fill(SSNActivity a, String name, String surname, boolean male, int y, int m, int d) {
        ((EditText) a.findViewById(R.id.ssn_name)).setText(name);
        ((EditText) a.findViewById(R.id.ssn_surname)).setText(surname);
        ((RadioButton) a.findViewById(male ? R.id.rbtn_male : R.id.rbtn_female)).setChecked(true);
        // Tapping the date field opens a DatePickerDialog, which is waited for through the looper.
        a.findViewById(R.id.ssn_date).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 0 is January and 7 is August.
        picker.updateDate(y, m, d);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only after idle is the chosen date in the form.
        idle();
    }

    private static String calc(SSNActivity a) {
        // Fails at once if the button is disabled, rather than waiting for a result that would not
        // show.
        assertTrue(a.findViewById(R.id.ssn_btn_calc).isEnabled());
        a.findViewById(R.id.ssn_btn_calc).performClick();
        TextView result = (TextView) a.findViewById(R.id.ssn_text);
        // The same text view shows either the code or the server's message.
        waitFor(() -> result.getVisibility() == View.VISIBLE);
        return result.getText().toString();
    }

    @Test
    public void countryListComesFromTheServer() {
        Spinner states = (Spinner) form().findViewById(R.id.ssn_states_list);
        // Twelve entries: a prompt at 0, then the countries, with France at 4.
        assertEquals(12, states.getAdapter().getCount());
        assertEquals("Stato di nascita", states.getAdapter().getItem(0));
        assertEquals("Francia", states.getAdapter().getItem(4));
    }

    @Test
    public void taxCodeOfSomeoneBornInItalyAndCopyingIt() {
        SSNActivity a = form();
        fill(a, "Mario", "Rossi", true, 1980, 0, 1);
        ((GpsTextView) a.findViewById(R.id.ssn_birth_city)).setText("Milano (MI)");
        assertEquals("RSSMRA80A01F205X", calc(a));

        // long press on the code, then the menu's only item
        a.findViewById(R.id.ssn_text).performLongClick();
        // The long press opens a dialog whose list has the copy item at position 0, and the item
        // click is performed with no view.
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) menu).getListView().performItemClick(null, 0, 0);
        // The item click is handled through the looper before the clipboard is read.
        idle();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("RSSMRA80A01F205X", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void taxCodeOfSomeoneBornAbroad() {
        SSNActivity a = form();
        // A woman born abroad, so the female radio is set and a country is chosen instead of a
        // city.
        fill(a, "Laura", "Bianchi", false, 1985, 7, 1);
        ((RadioButton) a.findViewById(R.id.rbtn_for)).setChecked(true);
        ((Spinner) a.findViewById(R.id.ssn_states_list)).setSelection(4);
        // Choosing the country enables calculate only once the selection is handled, hence the
        // wait.
        waitFor(() -> a.findViewById(R.id.ssn_btn_calc).isEnabled());
        assertEquals("BNCLRA85M41Z110G", calc(a));
    }

    @Test
    public void wrongInputShowsTheServersMessage() {
        SSNActivity a = form();
        fill(a, "Mario", "Rossi", true, 1980, 0, 1);
        ((GpsTextView) a.findViewById(R.id.ssn_birth_city)).setText("Atlantide");
        // The city is unknown, so the text is the server's message rather than a code.
        assertEquals("Luogo di nascita non trovato", calc(a));
    }

    @Test
    public void calculationWaitsForEveryField() {
        SSNActivity a = form();
        View calc = a.findViewById(R.id.ssn_btn_calc);
        // Nothing is filled yet, so calculate starts disabled.
        assertFalse(calc.isEnabled());
        ((GpsTextView) a.findViewById(R.id.ssn_birth_city)).setText("Milano");
        // the date picked last is enough to enable the calculation
        fill(a, "Mario", "Rossi", true, 1980, 0, 1);
        // City, name, surname, sex and date are all set by now.
        assertTrue(calc.isEnabled());
        ((EditText) a.findViewById(R.id.ssn_surname)).setText("");
        // Clearing a single field disables it again, with no other step.
        assertFalse(calc.isEnabled());
    }
}
