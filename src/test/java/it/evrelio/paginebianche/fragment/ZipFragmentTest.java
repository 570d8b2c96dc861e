/*
 * Drives the ZIP code search screen end to end: each test opens ZipActivity from its deep link,
 * fills a form, clicks a search button and reads the result rows, the visibility of the forms or
 * the toast. A search by locality or by address starts a new ZipActivity that shows the results. A
 * search for the places of a ZIP code fills the list on the same screen once that list turns
 * visible. Replies come from the server that StubServer starts once for the class.
 */
package it.evrelio.paginebianche.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.evrelio.core.view.GpsTextView;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.ZipActivity;
import stubserver.StubServer;

import static it.evrelio.paginebianche.fragment.ScreenDriver.*;
import static org.junit.Assert.*;

/** The ZIP codes of a city, of a city and address, the places of a ZIP code, an unknown city. */
@RunWith(RobolectricTestRunner.class)
public class ZipFragmentTest {

    @BeforeClass
    public static void server() {
        // Started once for the whole class, before any test opens a screen.
        StubServer.start();
    }

    private static ZipActivity form() {
        Intent intent = deepLink("directory://cap");
        // The deep link must resolve to ZipActivity itself, so the test fails here if it resolves
        // anywhere else.
        assertEquals(ZipActivity.class.getName(), intent.getComponent().getClassName());
        return open(ZipActivity.class, intent);
    }

    @Test
    public void zipCodesOfACityThenOfAnAddressInIt() {
        ZipActivity a = form();
        ((GpsTextView) a.findViewById(R.id.city_gps)).setText("Torino");
        a.findViewById(R.id.search_btn_zip_by_locality).performClick();
        // The locality search does not fill this screen: it starts another ZipActivity, which is
        // opened from the intent the click started.
        ZipActivity city = open(ZipActivity.class, started(a));
        ListView list = (ListView) city.findViewById(R.id.result_zip_list);
        // The reply for Torino gives four rows, and the first one carries 10121.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("CAP: 10121", row(list, 0, R.id.cap_text));
        assertEquals("Località: Torino", row(list, 0, R.id.locality_text));
        // After a locality search the address form shows so the search can be narrowed, and the
        // locality form hides.
        assertEquals(View.VISIBLE, city.findViewById(R.id.zip_by_address).getVisibility());
        assertEquals(View.GONE, city.findViewById(R.id.zip_by_locality).getVisibility());

        ((EditText) city.findViewById(R.id.address)).setText("Via Po");
        city.findViewById(R.id.search_btn_zip_by_address).performClick();
        // Again a new screen, this time for the address within Torino.
        ZipActivity street = open(ZipActivity.class, started(city));
        ListView streetList = (ListView) street.findViewById(R.id.result_zip_list);
        assertEquals(1, streetList.getAdapter().getCount());
        assertEquals("CAP: 10124", row(streetList, 0, R.id.cap_text));
        assertEquals("Indirizzo: num. civico Via Po", row(streetList, 0, R.id.address_text));
        assertEquals(View.GONE, street.findViewById(R.id.zip_by_address).getVisibility());

        // a row recycled from a place with an address shows none for a place without
        View recycled = streetList.getAdapter().getView(0, null, streetList);
        // Row 0 of the street list, which has an address, is passed as the convertView for row 1
        // of the city list. The adapter must clear the address text and not keep the one left over
        // from the street row.
        View reused = list.getAdapter().getView(1, recycled, list);
        assertEquals("CAP: 10123", ((TextView) reused.findViewById(R.id.cap_text)).getText().toString());
        assertEquals("", ((TextView) reused.findViewById(R.id.address_text)).getText().toString());
    }

    @Test
    public void placesOfAZipCodeShowInPlace() {
        ZipActivity a = form();
        ((RadioButton) a.findViewById(R.id.rbtn_locbyzip)).setChecked(true);
        ((EditText) a.findViewById(R.id.zip)).setText("20123");
        // This search fills the list on the same screen. The reply comes later, so the test waits
        // until the list is shown.
        a.findViewById(R.id.search_btn_locality_by_zip).performClick();
        ListView list = (ListView) a.findViewById(R.id.result_zip_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("CAP: 20123", row(list, 0, R.id.cap_text));
        assertEquals("Località: Milano", row(list, 0, R.id.locality_text));
        // The ZIP-code form hides once the results show.
        assertEquals(View.GONE, a.findViewById(R.id.locality_by_zip).getVisibility());
    }

    @Test
    public void unknownCityShowsTheError() {
        ZipActivity a = form();
        ((GpsTextView) a.findViewById(R.id.city_gps)).setText("Atlantide");
        a.findViewById(R.id.search_btn_zip_by_locality).performClick();
        // An unknown city gives no list, only a toast, and the test waits until that toast is the
        // latest one.
        waitFor(() -> "Nessun CAP trovato per la località indicata".equals(ShadowToast.getTextOfLatestToast()));
    }
}
