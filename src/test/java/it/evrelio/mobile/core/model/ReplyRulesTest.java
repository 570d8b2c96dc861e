package it.evrelio.mobile.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.evrelio.mobile.core.model.convert.EnumConverter;

import java.io.StringReader;
import java.util.TimeZone;

import org.junit.Test;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeBuilder;

/**
 * The rules the reply handlers rest on: which statuses are errors or ambiguities, JSONP replies,
 * XML flags, enums and dates read and written through their converters, and the conditions on a
 * client (Expression).
 */
public class ReplyRulesTest {

	private static PBListingResponse listing(String status) {
		PBListingResponse response = PBListingResponse.fromString("{\"status\":\"" + status + "\"}");
		response.setRequest(new Request("searchtel"));
		return response;
	}

	@Test
	public void statusSemantics() {
		// A reply without status is ok.
		assertTrue(Response.fromString("{\"what\":\"pizza\"}").isOk());
		assertTrue(Response.fromString("{\"status\":\"204\"}").isOk());
		assertFalse(Response.fromString("{\"status\":\"301\"}").isOk());

		assertTrue(listing("200").isOk());
		assertTrue(listing("OK").isOk());
		assertFalse(listing("OK").isError());

		// Ambiguities are neither ok nor errors: they open the choice of place.
		PBListingResponse ambiguous = listing("301");
		assertTrue(ambiguous.isLocationAmbiguity());
		assertFalse(ambiguous.isOk() || ambiguous.isError());
		assertTrue(listing("302").isAddressAmbiguity());
		assertFalse(listing("302").isError());

		// 400 and above, text, unknown and private numbers are errors.
		for (String status : new String[] { "400", "404", "500", "KO", "20", "23" }) {
			assertTrue(status, listing(status).isError());
			assertFalse(status, listing(status).isOk());
		}
		assertTrue(listing("20").isNumberNotFound());
		assertTrue(listing("23").isNumberPrivate());
		assertFalse(listing("11").isError());
	}

	@Test
	public void jsonpReplyReadsAsJson() {
		PBListingResponse response = PBListingResponse.fromString(
				"cb({\"status\":\"200\",\"resultsNumber\":1,\"results\":[{\"id\":\"b1\",\"name\":\"Bar (Centro)\"}]});");
		assertEquals(PBListingResponse.class, response.getClass());
		assertTrue(response.hasOneResult());
		assertEquals("Bar (Centro)", response.getResults().get(0).getName());
	}

	@Test
	public void xmlFlags() {
		Response response = Response.fromString("<response><isSpam>YES</isSpam><isCensito>0</isCensito>"
				+ "<isPrivacyConsensus>true</isPrivacyConsensus><indRec>no</indRec><outside_boundaries>forse</outside_boundaries>"
				+ "<results><result><id>x</id><is_gc_light>1</is_gc_light><has_iol>1</has_iol><has_www/></result></results></response>");
		assertTrue(response.getIsSpam());
		assertFalse(response.getIsCensito());
		assertTrue(response.getPrivacyConsensus());
		assertFalse(response.isAddressRecognized());
		// Text that is no flag reads as unset.
		assertNull(response.getIsOutsideBoundaries());
		FullResult result = response.getResults().get(0);
		assertTrue(result.isGcLight());
		assertTrue(result.hasIol());
		assertFalse(result.hasWww());

		// Written as 1/0 and read back the same.
		Response back = Response.fromString(response.toXml());
		assertTrue(back.getIsSpam());
		assertFalse(back.getIsCensito());
		assertTrue(back.getResults().get(0).hasIol());
	}

	@Test
	public void enumsAndDatesThroughConverters() throws Exception {
		EnumConverter states = new EnumConverter() {
			@Override
			public Openings.State read(InputNode node) {
				return (Openings.State) super.read(node);
			}
		};
		assertEquals(Openings.State.open_soon, states.read(NodeBuilder.read(new StringReader("<state>open_soon</state>"))));

		// A summer date is written back as it was read, in winter as well.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
		try {
			String xml = Response.fromString("<response><results><result><id>x</id>"
					+ "<expires>2020-07-01T10:00:00Z</expires></result></results></response>").toXml();
			assertTrue(xml, xml.contains("<expires>2020-07-01T10:00:00Z</expires>"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void clientConditions() {
		Client client = new Client("pgmobile", "3.7", "iPhone");
		assertTrue(Expression.evaluate("(pgmobile and ((since 3.7 on iPhone) or (prior 3.1 on windowsphone)))"
				+ " or (89mobile since 1.5 on iPhone)", client));
		// Starting with a bare word; a name after a condition is joined with and.
		assertTrue(Expression.evaluate("pgmobile since 3.7", client));
		assertFalse(Expression.evaluate("since 3.8 pgmobile", client));
		assertFalse(Expression.evaluate("(prior 3.1) pgmobile", client));
	}

}
