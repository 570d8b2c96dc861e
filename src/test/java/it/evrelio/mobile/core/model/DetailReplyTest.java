/*
 * Feeds the same business detail to Response.fromString as JSON and as XML and checks both through
 * one path in checkDetailAndFavourite. The parsed reply gets its request and goes through Java
 * serialization, and checkDetail reads the copy. The detail is then wrapped as the only result of
 * a new Response, written with toJson and parsed again, and checkDetail runs on that copy too.
 * Every check in checkDetail has to hold for both formats and both round trips.
 */
package it.evrelio.mobile.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/**
 * A detailpb reply, in JSON and in XML, read as DetailResponseHandler and the detail screens read
 * it, then kept among the favourites as DetailFragment keeps it (toJson) and read back as
 * FavouritesFragment reads it (fromString).
 */
public class DetailReplyTest {

	/**
	 * Flags are JSON booleans, comments is an object, and clusters, social, videos and
	 * photogallery are arrays. There is no key for the hasIol flag.
	 */
	private static final String JSON = "{\"status\":\"200\",\"detail\":{\"id\":\"b1\",\"name\":\"Pizzeria Da Mario\","
			+ "\"address\":\"Via Roma 1\",\"zip\":\"20121\",\"city\":\"Milano\",\"province\":\"MI\",\"type\":\"B\","
			+ "\"category\":{\"description\":\"Pizzerie\"},\"description\":\"Forno a legna dal 1960.\","
			+ "\"latitude\":45.46,\"longitude\":9.19,\"geolevel\":1,\"isMobileTop\":true,\"hasWww\":true,"
			+ "\"phones\":[{\"type\":\"fisso\",\"number\":\"02 1234567\"},{\"type\":\"cellulare\",\"number\":\"333 1234567\"}],"
			+ "\"emails\":[\"info@damario.example\"],\"wwws\":[\"www.damario.example\"],"
			+ "\"clusters\":[{\"title\":\"Servizi\",\"type\":\"21\",\"items\":[{\"value\":\"Wi-Fi\",\"type\":\"wifi\"},{\"value\":\"Parcheggio\"}]}],"
			+ "\"social\":[{\"type\":\"gplus\",\"url\":\"https://plus.example/damario\"}],"
			+ "\"videos\":[{\"path\":\"http://video.example/1.mp4\",\"imagePath\":\"http://video.example/1.jpg\"}],"
			+ "\"photogallery\":[{\"url\":\"http://img.example/1.jpg\",\"thumb\":\"http://img.example/1t.jpg\"}],"
			+ "\"businessView\":{\"url\":\"https://maps.example/?panoid=abc\",\"id\":\"abc\",\"thumb\":\"http://img.example/pano.jpg\"},"
			+ "\"mobileapp\":{\"url\":\"https://store.example/damario\"},\"hasMobileApp\":true,"
			+ "\"comments\":{\"total\":3,\"average\":4.0},"
			+ "\"main\":{\"id\":\"m1\",\"name\":\"Da Mario Sede\"},\"userDetail\":\"damario\"}}";

	/**
	 * The same data with other spellings that the parser has to map to the same fields: snake_case
	 * tags, flags as 1 or "yes", the category text with a code attribute, cluster and item types
	 * as attributes, and comment totals as attributes of an empty element.
	 */
	private static final String XML = "<response><status>200</status><detail><id>b1</id><name>Pizzeria Da Mario</name>"
			+ "<address>Via Roma 1</address><zip>20121</zip><city>Milano</city><province>MI</province><type>B</type>"
			+ "<category code=\"pz\">Pizzerie</category><description>Forno a legna dal 1960.</description>"
			+ "<latitude>45.46</latitude><longitude>9.19</longitude><geolevel>1</geolevel>"
			+ "<is_mobile_top>1</is_mobile_top><has_www>1</has_www>"
			+ "<phones><phone><type>fisso</type><number>02 1234567</number></phone>"
			+ "<phone><type>cellulare</type><number>333 1234567</number></phone></phones>"
			+ "<emails><email>info@damario.example</email></emails><wwws><www>www.damario.example</www></wwws>"
			+ "<cluster type=\"21\"><title>Servizi</title><item type=\"wifi\">Wi-Fi</item><item>Parcheggio</item></cluster>"
			+ "<social><url type=\"gplus\">https://plus.example/damario</url></social>"
			+ "<videos><video><path>http://video.example/1.mp4</path><imagePath>http://video.example/1.jpg</imagePath></video></videos>"
			+ "<photogallery><image><url>http://img.example/1.jpg</url><thumb>http://img.example/1t.jpg</thumb></image></photogallery>"
			+ "<business_view><url>https://maps.example/?panoid=abc</url><id>abc</id><thumb>http://img.example/pano.jpg</thumb></business_view>"
			+ "<mobileapp><url>https://store.example/damario</url></mobileapp><has_mobile_app>yes</has_mobile_app>"
			+ "<comments total=\"3\" average=\"4.0\"/>"
			+ "<main><id>m1</id><name>Da Mario Sede</name></main><userdetail>damario</userdetail></detail></response>";

	@Test
	public void jsonDetailReply() throws Exception {
		checkDetailAndFavourite(Response.fromString(JSON));
	}

	@Test
	public void xmlDetailReply() throws Exception {
		checkDetailAndFavourite(Response.fromString(XML));
	}

	/**
	 * Shared by both formats, so any field read differently from JSON and XML fails here.
	 */
	private void checkDetailAndFavourite(Response parsed) throws Exception {
		assertNotNull(parsed);
		assertTrue(parsed.isOk());
		// The request is attached before serializing, so the copy shows that the request and every
		// nested detail object are Serializable. Any field that is not would throw during
		// writeObject.
		parsed.setRequest(Request.fromUrl("detailpb?id=b1"));
		// Reuses the package-private helper from ListingReplyTest, which imitates passing the
		// response as an intent extra.
		Response response = (Response) ListingReplyTest.serializeAndBack(parsed);
		checkDetail(response.getDetail());

		// Favourites: a fresh Response holding the result, stored as JSON and read back.
		Response favourites = new Response();
		favourites.setResults(new ArrayList<FullResult>());
		favourites.getResults().add(response.getDetail());
		// toJson has to write the result in a form fromString reads back into results, or the size
		// check and second checkDetail fail.
		Response stored = Response.fromString(favourites.toJson());
		assertEquals(1, stored.getResults().size());
		checkDetail(stored.getResults().get(0));
	}

	private void checkDetail(FullResult detail) {
		assertEquals("b1", detail.getId());
		assertEquals("Pizzeria Da Mario", detail.getName());
		assertEquals("Pizzerie", detail.getCategory().getDescription());
		assertEquals(FullResult.Type.B, detail.getType());
		// The getters return boxed values, so the expected values are boxed too;
		// Float.valueOf(9.19f) matches the float parsed from "9.19" exactly.
		assertEquals(Integer.valueOf(1), detail.getGeolevel());
		assertEquals(Float.valueOf(9.19f), detail.getLongitude());
		assertTrue(detail.isMobileTop());
		assertTrue(detail.hasWww());
		// Neither reply carries this flag, so it must default to false.
		assertFalse(detail.hasIol());
		// Index 1 is the second phone; its type string "cellulare" must map to the enum constant
		// in both formats.
		assertEquals(Phone.Type.cellulare, detail.getPhones().get(1).getType());
		assertEquals("info@damario.example", detail.getEmails().get(0));

		// Info section (InfoFragment): description and clusters, the "21" cluster with icons.
		assertTrue(detail.hasInfo());
		Cluster cluster = detail.getClusters().get(0);
		assertEquals("Servizi", cluster.getTitle());
		assertEquals("21", cluster.getType());
		assertEquals("wifi", cluster.getItems().get(0).getType());
		assertEquals("Parcheggio", cluster.getItems().get(1).getValue());

		// Media and social (MediaFragment, VideoFragment, MobileAppFragment, DetailFragment).
		assertTrue(detail.hasMedia());
		// In XML the social type comes from the url element's type attribute, and in JSON from a
		// "type" key.
		assertEquals("gplus", detail.getSocialNetworks().get(0).getType().toString());
		assertEquals("https://plus.example/damario", detail.getSocialNetworks().get(0).getUrl());
		assertEquals("http://video.example/1.jpg", detail.getVideos().get(0).getImagePath());
		assertEquals("http://img.example/1t.jpg", detail.getPhotogallery().get(0).getThumb());
		assertEquals("http://img.example/pano.jpg", detail.getBusinessView().getThumb());
		assertTrue(detail.hasMobileApp());
		assertEquals("https://store.example/damario", detail.getMobileapp().getUrl());

		// In XML these come from attributes of the empty comments element, so total 3 checks that
		// attribute reading works.
		assertEquals(3, detail.getComments().getTotal());
		assertEquals("Da Mario Sede", detail.getMain().getName());
		assertEquals("damario", detail.getUserDetail());
	}

}
