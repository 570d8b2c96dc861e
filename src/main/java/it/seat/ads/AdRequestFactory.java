/*
 * Builds a Google Publisher ad request that registers two fixed test devices and, when a search
 * response is given, adds custom targeting keys taken from it. Category keys come from the
 * response's banner parameters. Geography and keyword keys come from its first place.
 */
package it.seat.ads;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import it.evrelio.mobile.core.model.BannerParam;
import it.evrelio.mobile.core.model.Place;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;

public class AdRequestFactory {


    /**
     * Each level is checked for null, so a null response yields a request with only the test
     * devices. A null banner parameter skips the three category keys, and an empty or null place
     * list skips all geography and keyword keys.
     */
    public static PublisherAdRequest buildRequest(Response r) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest
                .Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("196453839C537F8EB466DF3BD5CD376D");
        if (r != null) {
            // neodataparam
            // seat_categoria
            // seat_commercetype
            // seat_settore
            BannerParam neoData = r.getNeoDataParam();
            if (neoData != null) {
                builder.addCustomTargeting("seat_categoria", neoData.getCategoria());
                builder.addCustomTargeting("seat_commercetype", neoData.getCatgeo2());
                builder.addCustomTargeting("seat_settore", neoData.getCatgeo());
            }
            // seat_geo1 Regione
            // seat_geo2 Provincia
            // seat_geo3 Comune
            if (!Utils.isEmpty(r.getPlaces())) {
                // Only index 0 is read. With three places, the second and third never affect
                // targeting.
                Place place = r.getPlaces().get(0);
                // A missing region or province still adds the key, with an empty string as its
                // value, rather than leaving it out.
                builder.addCustomTargeting(
                        "seat_geo1",
                        place.getRegion() != null ? place.getRegion()
                                .getDescription() : "");
                builder.addCustomTargeting(
                        "seat_geo2",
                        place.getProvince() != null ? place.getProvince()
                                .getDescription() : "");
                builder.addCustomTargeting("seat_geo3", place.getCodLoc());
                // The keyword sits inside the places check, so a response with a search term but
                // no places sends no keyword. The term is lowercased, so "Pizza" becomes "pizza".
                builder.addCustomTargeting("seat_keyword", r.getWhat() != null ? r.getWhat()
                        .toLowerCase() : "");

            }
        }

        return builder.build();
    }
}
