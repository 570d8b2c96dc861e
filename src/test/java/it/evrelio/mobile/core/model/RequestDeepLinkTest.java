package it.evrelio.mobile.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A deep link as SplashActivity reads it (host stripped, Request.fromUrl with decoding), turned
 * into the search it starts and written back as an encoded URL.
 */
public class RequestDeepLinkTest {

	@Test
	public void deepLinkToSearchAndBack() {
		String link = "http://m.directory.example/listing?what=pizza%20e%20fichi&where=Reggio%20nell%27Emilia&what2=bar+%26+caff%C3%A8";
		Request request = Request.fromUrl(link.replace("http://m.directory.example/", ""), true);

		assertEquals("listing", request.getAction());
		assertEquals("pizza e fichi", request.getParam("what"));
		assertEquals("Reggio nell'Emilia", request.getParam("where"));
		assertEquals("bar & caffè", request.getParam("what2"));

		request.setAction("searchpb");
		String url = request.toString(true);
		assertTrue(url, url.startsWith("searchpb?"));
		assertTrue(url, url.contains("what=pizza+e+fichi"));
		assertTrue(url, url.contains("where=Reggio+nell%27Emilia"));
		assertTrue(url, url.contains("what2=bar+%26+caff%C3%A8"));
		assertEquals(3, url.split("&").length);

		// Read back, the URL gives the same request; unencoded, the values stay as typed.
		assertEquals(request, Request.fromUrl(url, true));
		assertTrue(request.toString(false).contains("where=Reggio nell'Emilia"));
		assertEquals("version", new Request("version").toString(true));
	}

}
