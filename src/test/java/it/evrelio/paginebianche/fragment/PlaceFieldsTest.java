/*
 * Robolectric tests, with the main looper paused, that drive the place fields against StubServer.
 * For an autocomplete field, typeAndPick types text, copies the dropdown's rows and clicks the
 * first one. lastHit then returns the latest URL-decoded request to a service, so the test can
 * check that the typed text and the position were sent. For the GPS field, the test waits for any
 * text and checks the reverse-geocode request. devicePosition clears LocationProvider's static
 * instance and then seeds the shadow LocationManager, and forgetPosition clears it again after
 * every test.
 */
package it.evrelio.paginebianche.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.view.GpsTextView;
import it.evrelio.paginebianche.MainActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.SSNActivity;
import it.evrelio.paginebianche.ZipActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place fields: suggestions of the lbs service and the position reverse-geocoded. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlaceFieldsTest {

    /**
     * Started once for the whole class; the checks on requests read what StubServer.hits reports
     * for a service.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** A new LocationProvider over this test's LocationManager, as at the app's start. */
    @After
    public void forgetPosition() throws Exception {
        // Sets the static field named instance to null through reflection, and setAccessible lets
        // the write through whatever the field's modifier is.
        Field instance = LocationProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The device's last known position, as the platform gives it to the app's LocationProvider. */
    static void devicePosition(double lon, double lat) throws Exception {
        // Cleared here too, so a provider made earlier in the same test is dropped before the new
        // position is seeded.
        new PlaceFieldsTest().forgetPosition();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both the enabled flag and the last known location are set on the Robolectric shadow of
        // the application's own LocationManager.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(lon);
        here.setLatitude(lat);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Focuses the field, types, waits for the dropdown and picks its first row: the rows shown. */
    private static List<String> typeAndPick(AutoCompleteTextView field, String typed) {
        field.requestFocus();
        field.setText(typed);
        // The rows are copied only after the popup shows, so the list read below is the one on
        // screen.
        ScreenWait.until(field::isPopupShowing);
        // Robolectric's shadow application keeps the most recent ListPopupWindow, and the field's
        // dropdown is read through it.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add((String) list.getAdapter().getItem(i));
        }
        // Clicking row 0 (position 0, id 0) should fill the field and close the popup, which the
        // tests assert afterwards.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return shown;
    }

    /**
     * Returns the latest request StubServer reports for a service, URL-decoded so that checks can
     * match text such as dv=San Do with its space.
     */
    private static String lastHit(String service) throws Exception {
        List<String> hits = StubServer.hits(service);
        // An empty list makes get(-1) throw, so a test fails here if the service was never called.
        return URLDecoder.decode(hits.get(hits.size() - 1), "UTF-8");
    }

    @Test
    public void whereAndCitySuggestionsFillTheField() throws Exception {
        // near Rome, the nearer San Donato comes first
        devicePosition(12.4964, 41.9028);
        AutoCompleteTextView where = (AutoCompleteTextView) Screens.home(0).findViewById(R.id.where);
        List<String> places = typeAndPick(where, "San Do");
        String hit = lastHit("lbs");
        // The hit itself is the failure message, so a wrong request shows up in the report.
        assertTrue(hit, hit.contains("dv=San Do") && hit.contains("loclon=12.4964") && hit.contains("loclat=41.9028"));
        assertEquals("San Donato Val di Comino (FR)", places.get(0));
        assertEquals("San Donato Milanese (MI)", places.get(1));
        assertEquals("San Donato Val di Comino (FR)", where.getText().toString());
        assertFalse(where.isPopupShowing());

        // The tax-code screen's birth-city widget holds a view with the same where id, so the same
        // autocomplete path is checked there too.
        SSNActivity ssn = ScreenDriver.open(SSNActivity.class, ScreenDriver.deepLink("directory://codice-fiscale"));
        AutoCompleteTextView city = (AutoCompleteTextView) ssn.findViewById(R.id.ssn_birth_city).findViewById(R.id.where);
        assertEquals("[Torino (TO)]", typeAndPick(city, "Tor").toString());
        // This field sends the typed text as com= rather than dv=.
        assertTrue(lastHit("lbs"), lastHit("lbs").contains("com=Tor"));
        assertEquals("Torino (TO)", city.getText().toString());
        assertFalse(city.isPopupShowing());
    }

    @Test
    public void positionFieldShowsTheReverseGeocodedCity() throws Exception {
        devicePosition(9.19, 45.4642);
        ZipActivity zip = ScreenDriver.open(ZipActivity.class, ScreenDriver.deepLink("directory://cap"));
        GpsTextView city = (GpsTextView) zip.findViewById(R.id.city_gps);
        // Waits for any text at all, then checks that it is the city for the seeded position.
        ScreenWait.until(() -> city.getText().length() > 0);
        assertEquals("Milano (MI)", city.getText().toString());
        // The reverse geocoding goes to the mwrapper service, with the seeded longitude and
        // latitude sent as lon and lat.
        String hit = lastHit("mwrapper");
        assertTrue(hit, hit.contains("/reversegeocode?") && hit.contains("lon=9.19") && hit.contains("lat=45.4642"));
    }
}
