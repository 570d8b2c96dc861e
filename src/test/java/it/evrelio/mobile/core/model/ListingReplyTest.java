/*
 * Parses the same search reply from JSON and from XML with PBListingResponse.fromString.
 * checkListing gives the result the request that asked for it, sends it through Java serialization
 * and checks the copy, including paging, sorting, filters and the first two results.
 * serializeAndBack is shared with DetailReplyTest, which needs the same round trip for detail
 * replies.
 */
package it.evrelio.mobile.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * A searchpb reply, in JSON and in XML, read as ListingResponseHandler reads it: parsed by
 * PBListingResponse.fromString, given the request that asked for it, and passed on as a
 * Serializable extra to the listing screen.
 */
public class ListingReplyTest {

	/**
	 * resultsNumber 30 with two results in this page feeds the paging checks. The second result
	 * leaves out category, isPriority and location to test the defaults.
	 */
	private static final String JSON = "{\"status\":\"200\",\"resultsNumber\":30,\"currentPage\":1,\"resultsInPage\":2,"
			+ "\"peopleNumber\":1,\"businessNumber\":29,\"what\":\"pizza\",\"where\":\"Milano\",\"sortby\":\"relevance\","
			+ "\"sorts\":[{\"id\":\"relevance\",\"url\":\"searchpb?sortby=relevance\"},{\"id\":\"city\"}],"
			+ "\"filters\":[{\"name\":\"Pizzerie\"}],\"pgmob\":\"QTA=25&amp;COSA=pizza\","
			+ "\"neoDataParam\":{\"categoria\":\"pizzerie\",\"catgeo\":\"MI\",\"catgeo2\":\"B\"},"
			+ "\"results\":[{\"id\":\"b1\",\"name\":\"Pizzeria Da Mario\",\"address\":\"Via Roma 1\",\"zip\":\"20121\","
			+ "\"city\":\"Milano\",\"province\":\"MI\",\"type\":\"B\",\"category\":{\"description\":\"Pizzerie\"},"
			+ "\"isPriority\":true,\"isInsertionist\":true,\"logo\":\"http://img/b1.png\","
			+ "\"phones\":[{\"type\":\"fisso\",\"number\":\"02 1234567\"}],\"url\":\"detailpb?id=b1\","
			+ "\"longitude\":9.19,\"latitude\":45.46,\"geolevel\":1,\"distance\":350},"
			+ "{\"id\":\"p2\",\"name\":\"Rossi Maria\",\"type\":\"P\",\"url\":\"detailpb?id=p2\"}]}";

	/**
	 * Different names for the same fields (max_results, current_page, result_count and others),
	 * plus a req block of request params and has_filters "yes". The pgmob text is escaped twice,
	 * so after XML unescaping it reads "QTA=25&amp;COSA=pizza", the same as the JSON value.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>200</status>"
			+ "<max_results>30</max_results><current_page>1</current_page><result_count>2</result_count>"
			+ "<people_number>1</people_number><business_number>29</business_number>"
			+ "<req><what>pizza</what><where>Milano</where></req>"
			+ "<what>pizza</what><where>Milano</where><sortby>relevance</sortby>"
			+ "<sorts><sort><id>relevance</id><url>searchpb?sortby=relevance</url></sort><sort><id>city</id></sort></sorts>"
			+ "<filters><filter><name>Pizzerie</name></filter></filters><has_filters>yes</has_filters>"
			+ "<pgmob>QTA=25&amp;amp;COSA=pizza</pgmob>"
			+ "<neoDataParam><categoria>pizzerie</categoria><catgeo>MI</catgeo><catgeo2>B</catgeo2></neoDataParam>"
			+ "<results><result><id>b1</id><name>Pizzeria Da Mario</name><address>Via Roma 1</address><zip>20121</zip>"
			+ "<city>Milano</city><province>MI</province><type>B</type><category code=\"pz\">Pizzerie</category>"
			+ "<isPriority>1</isPriority><is_insertionist>true</is_insertionist><logo>http://img/b1.png</logo>"
			+ "<phones><phone><type>fisso</type><number>02 1234567</number></phone></phones><url>detailpb?id=b1</url>"
			+ "<longitude>9.19</longitude><latitude>45.46</latitude><geolevel>1</geolevel><distance>350</distance></result>"
			+ "<result><id>p2</id><name>Rossi Maria</name><type>P</type><url>detailpb?id=p2</url></result></results>"
			+ "</response>";

	@Test
	public void jsonListingReply() throws Exception {
		checkListing(PBListingResponse.fromString(JSON));
	}

	@Test
	public void xmlListingReply() throws Exception {
		// Kept in a local because the XML-only request block is checked after checkListing.
		PBListingResponse response = PBListingResponse.fromString(XML);
		checkListing(response);
		// The request block of an XML reply is read back as parameters.
		assertEquals("pizza", response.getRequestParam("what"));
	}

	private void checkListing(PBListingResponse parsed) throws Exception {
		assertNotNull(parsed);
		// lon and lat are present with empty values, as a search without a position sends them.
		parsed.setRequest(Request.fromUrl("searchpb?what=pizza&where=Milano&lon=&lat="));
		// Every check below reads the deserialized copy, so any field lost in serialization shows
		// up as a failure.
		PBListingResponse response = (PBListingResponse) serializeAndBack(parsed);

		assertTrue(response.isOk());
		assertFalse(response.isError());
		assertFalse(response.isLocationAmbiguity());
		assertTrue(response.isPBSearch());
		assertEquals(PBListingResponse.SearchType.organic, response.getSearchType());

		// 30 results at 25 a page: two pages, the first one shown.
		assertEquals(2, response.getResults().size());
		assertTrue(response.hasResults());
		assertTrue(response.needsPaging());
		assertEquals(2, response.getLastPage());
		// The next page is currentPage 1 plus one, and it does not go past the last page, 2.
		assertEquals(Integer.valueOf(2), response.getNextPage());
		assertTrue(response.needsTypes());
		assertTrue(response.needsModifiers());

		assertEquals(Sort.Id.relevance, response.getSortby());
		assertEquals(Sort.Id.city, response.getSorts().get(1).getId());
		assertTrue(response.hasFilters());
		assertEquals("Pizzerie", response.getFilters().get(0).getName());
		assertEquals("pizza", response.getWhat());
		assertEquals("MI", response.getNeoDataParam().getCatgeo());
		// Splitting on the literal "&amp;" turns "QTA=25&amp;COSA=pizza" into QTA=25 and
		// COSA=pizza.
		assertEquals("25", Parameters.fromString(response.getPgmob(), false, "&amp;").get("QTA"));

		FullResult first = response.getResults().get(0);
		// The first result's flag comes from a JSON true or an XML 1; this checks the listing
		// reports it.
		assertTrue(response.hasPriority());
		assertEquals("Pizzeria Da Mario", first.getName());
		assertEquals("Pizzerie", first.getCategory().getDescription());
		assertEquals(FullResult.Type.B, first.getType());
		assertTrue(first.isInsertionist());
		assertEquals("02 1234567", first.getPhones().get(0).getNumber());
		// Float.valueOf matches the boxed float that getLatitude returns, parsed from "45.46".
		assertEquals(Float.valueOf(45.46f), first.getLatitude());
		assertEquals(Integer.valueOf(350), first.getDistance());
		assertEquals("http://img/b1.png", first.getLogo());

		// Tapping a row runs Request.fromUrl on its url: a detail request for that id.
		Request tap = Request.fromUrl(response.getResults().get(1).getUrl());
		// "detailpb?id=p2" splits at the question mark into the action detailpb and the param
		// id=p2.
		assertEquals("detailpb", tap.getAction());
		assertEquals("p2", tap.getParam("id"));
		assertEquals(FullResult.Type.P, response.getResults().get(1).getType());
		// The person result sets neither isPriority nor category, so they must come back as false
		// and null instead of failing the parse.
		assertFalse(response.getResults().get(1).isPriority());
		assertNull(response.getResults().get(1).getCategory());
	}

	/** What putExtra("response", response) and the next screen's getSerializableExtra do. */
	static Object serializeAndBack(Object object) throws Exception {
		// Runs in memory. close flushes the object stream before toByteArray reads it, and
		// readObject returns a new, separate object graph that callers cast back to their type.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

}
