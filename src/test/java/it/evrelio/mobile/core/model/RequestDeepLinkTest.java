package it.evrelio.mobile.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * A deep link as SplashActivity reads it (host stripped, Request.fromUrl with decoding), turned
 * into the search it starts and written back as an encoded URL; a request's copy with its parts.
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

	@Test
	public void percentSignAndCopyWithParts() {
		// A "%" that starts no escape is kept as written, and the rest of the link is read.
		Request request = Request.fromUrl("listing?what=50%&where=Roma", true);
		assertEquals("50%", request.getParam("what"));
		assertEquals("Roma", request.getParam("where"));

		// A copy keeps the attached parts; comparing parts leaves their content to be read.
		Part photo = new Part("photo", "a.jpg", "image/jpeg", new ByteArrayInputStream("jpeg".getBytes()));
		request.addPart(photo);
		assertEquals(request, request.clone());
		assertFalse(photo.equals(new Part("photo", "a.jpg", "image/jpeg", null)));
		assertFalse(photo.equals(new Part("photo", "b.jpg", "image/jpeg", new ByteArrayInputStream("jpeg".getBytes()))));
		assertEquals("jpeg", photo.getContentString());
	}

}
