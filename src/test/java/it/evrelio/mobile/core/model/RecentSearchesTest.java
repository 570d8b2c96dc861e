package it.evrelio.mobile.core.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Recent searches as ListingResponseHandler keeps them: read from their JSON, the new search put
 * first (a repeated one moved, not added), written back as JSON.
 */
public class RecentSearchesTest {

	private static String save(String stored, String what, String where) {
		RecentSearches searches = stored == null ? new RecentSearches() : RecentSearches.fromJson(stored);
		Request request = new Request("searchpb");
		request.setParam("what", what);
		request.setParam("where", where);
		return searches.addRecentSearch(request).toJson();
	}

	@Test
	public void repeatedSearchIsMovedNotAdded() {
		String stored = save(null, "pizza", null);
		stored = save(stored, "farmacia", "Roma");
		stored = save(stored, "pizza", null);
		stored = save(stored, "farmacia", "Roma");

		RecentSearches searches = RecentSearches.fromJson(stored);
		assertEquals(2, searches.getAll().size());
		assertEquals("farmacia", searches.getAll().get(0).getParam("what"));
		assertEquals("pizza", searches.getAll().get(1).getParam("what"));
		assertEquals(null, searches.getAll().get(1).getParam("where", null));
	}

}
