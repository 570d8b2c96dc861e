/*
 * Adds business-search logic to the listing response. It reads the search kind from the request
 * action and, for those searches, decides whether GPS sorting is supported or featured by
 * combining the administrative, national, boundary and GPS flags inherited from the parent class.
 * The "more results" check relies on the range's next value instead of the zoom level. It also
 * formats the search radius, taken from the range, as a distance string.
 */
package it.evrelio.mobile.core.model;

import io.gsonfire.annotations.ExposeMethodResult;

import it.evrelio.mobile.core.service.Utils;

import org.simpleframework.xml.Root;

/**
 * Response with a paginated list of business results and paging informations
 */
@Root(name = "response")
public class PGListingResponse extends ListingResponse {
    /* static fields */

    private static final long serialVersionUID = 2144245002078945450L;
	
	/* constructors */

	public PGListingResponse() {
		super();
	}
	
	public PGListingResponse(Request request) {
		super(request);
	}
	
	/* overridden getter */
    @Override
    public String getWhat() {
        String what = super.getWhat();
        // When no what is set, the request's descVcc parameter is tried first, then what, then
        // null.
        return (what == null ? request.getParam("descVcc", request.getParam("what", null)) : what);
    }

	/* expressions */
	
	@ExposeMethodResult("isPGSearch")
	public boolean isPGSearch() {
		return request.getAction().equals("searchpg");
	}

	@ExposeMethodResult("isGCSearch")
	public boolean isGCSearch() {
		return request.getAction().equals("searchgc");
	}
	
	@ExposeMethodResult("isPPGSearch")
	public boolean isPPGSearch() {
		return request.getAction().equals("searchppg");
	}
	
	@ExposeMethodResult("isGlamooSearch")
	public boolean isGlamooSearch() {
		// This is a prefix match, so any action starting with "searchdeals" counts.
		return request.getAction().startsWith("searchdeals");
	}
	
	@ExposeMethodResult("isAdministrativeAndGPSSearch")
	public boolean isAdministrativeAndGPSSearch() {
		return this.isPGSearch() && this.isAdministrativeSearch() && !this.isOutsideBoundaries() &&
				this.isGPSSearch();
	}
	
	@ExposeMethodResult("supportsGPSSorting")
	public boolean supportsGPSSorting() {
		// Requires a PG search and either an administrative search inside the boundaries or a
		// national search.
		return this.isPGSearch() && (this.isAdministrativeSearch() && !this.isOutsideBoundaries() ||
				this.isNationalSearch());
	}
	
	@ExposeMethodResult("isWhereAndGPSSearch")
	public boolean isWhereAndGPSSearch() {
		return this.supportsGPSSorting() && this.isGPSSearch();
	}

	@ExposeMethodResult("featuresGPSSorting")
	public boolean featuresGPSSorting() {
		// Featured either for pure GPS searches or for searches that support GPS sorting and also
		// carry a position.
		return this.isGPSOnlySearch() || isWhereAndGPSSearch();
	}

	@Override
    public boolean hasMoreResults() {
        Range range = this.getRange();
        // True on the last page only when the range reports a next value, which replaces the
        // zoom-level check of the parent class.
        return this.hasResults() && range != null && range.getNext() != null
                && this.getCurrentPage() == getLastPage();
    }

	@ExposeMethodResult("needsModifiers")
	public boolean needsModifiers() {
		return this.hasFilters() || this.needsSorting();
	}
	
	@ExposeMethodResult("needsSorting")
	public boolean needsSorting() {
		// A branches search normally hides sorting, but a gc search keeps it.
		return this.hasResults() && !this.hasOneResult() &&
				(!this.isBranchesSearch() || this.isGCSearch());
	}

	@ExposeMethodResult("hasRange")
	public boolean hasRange() {
		// A range applies only to PG searches with results and a non-empty "rgc" request
		// parameter.
		return this.hasResults() && this.isPGSearch() && Utils.isNotEmpty(request.getParam("rgc"));
    }
    
    @ExposeMethodResult("formattedRange")
	public String getFormattedRange() {
		String formattedRange = null;
		
		if (this.hasRange()) {
			float range = this.getRange().getKm();
			// Kilometres are converted to whole metres by truncation; for example, 2.5 km gives
			// 2500.
			int rangeInM = (int) (1000 * range);
			
			formattedRange = Utils.formatDistance(rangeInM, null);
			
			// se range formattato e' ND, imposta a null
			if("ND".equals(formattedRange))
				formattedRange = null;
		}
		
		return formattedRange;
    }

    /* public static methods */
    
    /**
     * Deserializes XML, JSON and JSONP strings into a PGListingResponse object.
     */
    public static PGListingResponse fromString(String string) {
        return (PGListingResponse) fromString(string, PGListingResponse.class);
    }
    
    @Deprecated
    public static PGListingResponse fromXml(String xml) {
    	return (PGListingResponse) fromXml(xml, PGListingResponse.class);
    }
    
    @Deprecated
    public static PGListingResponse fromJson(String json) {
    	return (PGListingResponse) fromJson(json, PGListingResponse.class);
    }
    
    @Deprecated
    public static PGListingResponse fromJsonp(String jsonp) {
    	return (PGListingResponse) fromJsonp(jsonp, PGListingResponse.class);
    }
}
