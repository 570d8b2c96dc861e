/*
 * Checks the ad request that AdRequestFactory builds from a reply of the listing service: the
 * custom targeting keys it copies from the reply and the two test devices it adds in both cases.
 * Each test first fetches a reply through ResponseTask from the server that StubServer starts,
 * then hands it to buildRequest.
 */
package it.seat.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.evrelio.core.task.ResponseTask;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdRequestFactoryTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Params come in name, value pairs. For example, reply("searchpb", "what", "Pizzeria",
     * "where", "Milano") sets what and where. An odd count throws ArrayIndexOutOfBoundsException
     * on the missing value. sendRequest returns the parsed PBListingResponse directly.
     */
    private static Response reply(String action, String... params) throws Exception {
        Request request = new Request(action);
        for (int i = 0; i < params.length; i += 2) {
            request.setParam(params[i], params[i + 1]);
        }
        return new ResponseTask(PBListingResponse.class).sendRequest(request);
    }

    @Test
    public void theAdIsTargetedOnTheListingReply() throws Exception {
        PublisherAdRequest ad = AdRequestFactory.buildRequest(reply("searchpb", "what", "Pizzeria", "where", "Milano"));

        Bundle targeting = ad.getCustomTargeting();
        assertEquals("Pizzerie", targeting.getString("seat_categoria"));
        assertEquals("Lombardia", targeting.getString("seat_commercetype"));
        assertEquals("MI", targeting.getString("seat_settore"));
        assertEquals("Lombardia", targeting.getString("seat_geo1"));
        assertEquals("MI", targeting.getString("seat_geo2"));
        assertEquals("F205", targeting.getString("seat_geo3"));
        // The keyword arrives in lower case, although the query said Pizzeria.
        assertEquals("pizzeria", targeting.getString("seat_keyword"));
        assertEquals(2, ad.getTestDevices().size());
    }

    @Test
    public void aReplyWithoutPlacesTargetsNothing() throws Exception {
        PublisherAdRequest ad = AdRequestFactory.buildRequest(reply("searchtel", "tel", "0286451201"));

        // A phone lookup reply has no places, so no key is set. If the bundle is not empty, the
        // message lists the keys found.
        assertTrue(ad.getCustomTargeting().keySet().toString(), ad.getCustomTargeting().isEmpty());
        // The test devices are added whatever the reply holds.
        assertEquals(2, ad.getTestDevices().size());
    }
}
