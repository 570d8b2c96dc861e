/*
 * Wraps a paginated search response and derives computed flags from the stored request and the
 * response status, which the gson-fire ExposeMethodResult annotations publish as extra serialized
 * fields. The request-taking constructor stores the request and may replace the default page size;
 * the getters for what, where, longitude and latitude then fall back to request parameters when
 * the superclass value is null. Location flags build on one another: where and GPS checks feed the
 * administrative, geographic and "only" variants, which in turn decide showDistances. Paging flags
 * and page numbers come from the results count, current page and page size.
 */
package it.evrelio.mobile.core.model;

import io.gsonfire.annotations.ExposeMethodResult;

import it.evrelio.mobile.core.service.Utils;

import org.simpleframework.xml.Root;

/**
 * Response with a list of results and pagination informations
 */
@Root(name = "response")
public class ListingResponse extends Response {
    /* static fields */

    private static final long serialVersionUID = 2144245002078945450L;

    /* constants */

    public static final int PAGESIZE = 25;

    /* fields */

    private int pagesize;

    /* constructors */

    public ListingResponse() {
        super();
        // Defaults for a fresh response: page size 25, no results, and current page 1, so the
        // paging getters have values before any data is set.
        this.setPagesize(PAGESIZE); // default page size
        this.setResultsInPage(0);
        this.setResultsNumber(0);
        this.setCurrentPage(1); // currentPage default to first page
    }
    
    /**
     * Starts from the defaults above, then replaces the page size only when the request carries a
     * numeric "pagesize" parameter.
     */
    public ListingResponse(Request request) {
    	this();
    	this.setRequest(request);
    	String pagesize = request.getParam("pagesize");
    	// Parsing happens twice; when the parameter is absent or parsing yields null, the default
    	// of 25 stays in place.
    	if(Utils.parseInt(pagesize) != null) {
    		this.setPagesize(Utils.parseInt(pagesize));
    	}
    }
    
    /* overridden getter */

    @Override
    public String getWhat() {
        String what = super.getWhat();
        // A value set on the response wins, and the request parameter is used only when none was
        // set, with null as its default.
        return (what == null ? request.getParam("what", null) : what);
    }

    @Override
    public String getWhere() {
        String where = super.getWhere();
        return (where == null ? request.getParam("where", null) : where);
    }
    
    public Float getLongitude() {
    	Float longitude = super.getLongitude();
    	// Same fallback as the other getters, but the raw "lon" parameter is parsed into a Float
    	// here.
    	return (longitude == null ? Utils.parseFloat(request.getParam("lon")) : longitude);
    }

    public Float getLatitude() {
    	Float latitude = super.getLatitude();
    	return (latitude == null ? Utils.parseFloat(request.getParam("lat")) : latitude);
    }
    
    /* expressions */
    
    @ExposeMethodResult("isFromSEO")
    public boolean isFromSEO() {
    	// The match is exact and case-sensitive, so only the value "seo" counts.
    	return request.getParam("fromapp").equals("seo");
    }
    
    @ExposeMethodResult("isBranchesSearch")
    public boolean isBranchesSearch() {
    	return Utils.isNotEmpty(request.getParam("id"));
    }
    
    @ExposeMethodResult("isLocationAmbiguity")
    public boolean isLocationAmbiguity() {
    	// Status codes are compared as strings, so "301" here and "302" below mark the two
    	// ambiguity cases.
    	return getStatus().equals("301");
    }
    
    @ExposeMethodResult("isAddressAmbiguity")
    public boolean isAddressAmbiguity() {
    	return getStatus().equals("302");
    }

    @ExposeMethodResult("isError")
    public boolean isError() {
    	Integer status = Utils.parseInt(getStatus());
    	// A non-numeric status such as "OK" parses to null and so counts as an error, as does any
    	// status of 400 or more. For example, "200" is not an error and "404" is.
    	return status == null || status >= Utils.parseInt("400");
    }

    @ExposeMethodResult("isOk")
    public boolean isOk() {
    	// For example, "200" is ok, while "301" is not ok even though it is not an error.
    	return !isLocationAmbiguity() && !isAddressAmbiguity() && !isError();
    }
    
    @ExposeMethodResult("isWhereSearch")
    public boolean isWhereSearch() {
    	String where = getWhere();
    	// The literal "posizione attuale" is treated as having no place typed, so it does not
    	// count as a where search.
    	return where != null && !where.equals("posizione attuale");
    }
    
    @ExposeMethodResult("isNationalSearch")
    public boolean isNationalSearch() {
        String where = getWhere();
        return where != null && where.equals("Italia");
    }
    
    @ExposeMethodResult("isAdministrativeSearch")
    public boolean isAdministrativeSearch() {
    	// A where search is either administrative or geographic, depending on whether the
    	// superclass reports the address as recognized; national searches are excluded from both.
    	return isWhereSearch() && !isAddressRecognized() && !isNationalSearch();
    }
    
    @ExposeMethodResult("isGeographicSearch")
    public boolean isGeographicSearch() {
    	return isWhereSearch() && isAddressRecognized() && !isNationalSearch();
    }
    
    @ExposeMethodResult("isGPSSearch")
    public boolean isGPSSearch() {
    	return Utils.isNotEmpty(request.getParam("lon")) && Utils.isNotEmpty(request.getParam("lat"));
    }
    
    @ExposeMethodResult("isNationalOnlySearch")
    public boolean isNationalOnlySearch() {
    	return isNationalSearch() && !isGPSSearch();
    }
    
    @ExposeMethodResult("isAdministrativeOnlySearch")
    public boolean isAdministrativeOnlySearch() {
    	// An administrative search counts as "only" when there is no GPS position, or when there
    	// is one but the response flags it as outside the boundaries.
    	return isAdministrativeSearch() && (!isGPSSearch() || isOutsideBoundaries());
    }
    
    @ExposeMethodResult("isGPSOnlySearch")
    public boolean isGPSOnlySearch() {
    	return isGPSSearch() && !isWhereSearch();
    }
    
    @ExposeMethodResult("showDistances")
    public boolean showDistances() {
    	// Since && binds tighter than ||, distances are hidden only with relevance sorting on an
    	// administrative-only search that is also outside the boundaries. For example, relevance
    	// sort, administrative search, no GPS and inside the boundaries shows distances; the same
    	// search outside the boundaries hides them.
    	return Sort.Id.relevance != getSortby() || !isAdministrativeOnlySearch() || isAdministrativeSearch() && !isOutsideBoundaries();
    }
    
    @ExposeMethodResult("hasResults")
    public boolean hasResults() {
    	return this.getResultsNumber() > 0;
    }
    
    @ExposeMethodResult("hasOneResult")
    public boolean hasOneResult() {
    	return this.hasResults() && this.getResultsNumber() == 1;
    }
    
    @ExposeMethodResult("hasOnePageResults")
    public boolean hasOnePageResults() {
    	int resultsNumber = this.getResultsNumber();
    	// With page size 25, 2 to 25 results fit on one page, 1 result is handled by hasOneResult,
    	// and 26 results make needsPaging true instead.
    	return this.hasResults() && resultsNumber > 1 && resultsNumber <= this.getPagesize();
    }

    @ExposeMethodResult("hasMoreResults")
    public boolean hasMoreResults() {
    	// True only on the last page and only when a zoom level is present.
    	return this.hasResults() && this.getZoomLevel() != null &&
    			this.getCurrentPage() == getLastPage();
    }
    
    @ExposeMethodResult("needsPaging")
    public boolean needsPaging() {
    	return this.hasResults() && this.getResultsNumber() > this.getPagesize();
    }
    
    @ExposeMethodResult("hasPriority")
    public boolean hasPriority() {
    	// The first result is cast to FullResult, so the results list is expected to hold that
    	// type.
    	return this.hasResults() && Utils.isNotEmpty(this.getResults()) && ((FullResult) this.getResults().get(0)).isPriority();
    }
    
    /* getter / setter */

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }
    
    @ExposeMethodResult("firstPage")
    public int getFirstPage() {
    	return 1;
    }

    @ExposeMethodResult("previousPage")
    public Integer getPreviousPage() {
    	Integer currentPage = this.getCurrentPage();
    	// The value is clamped at the first page, so page 1 gives 1 rather than 0.
    	return (currentPage == null ? null :
    		Math.max(this.getFirstPage(), currentPage - 1));
    }

    @Deprecated
    @ExposeMethodResult("pagestart")
    public int getPagestart() {
    	Integer currentPage = this.getCurrentPage();
    	// Zero-based offset of the first result on the current page; for example, page 3 with page
    	// size 25 gives 50.
    	return ((currentPage == null ? 0 : (currentPage - 1) * this.pagesize));
    }
    
    @ExposeMethodResult("nextPage")
    public Integer getNextPage() {
    	Integer currentPage = this.getCurrentPage();
    	// The value is capped at the last page; for example, with 60 results and page size 25,
    	// page 3 gives 3.
    	return (currentPage == null ? null :
    		Math.min(this.getLastPage(), currentPage + 1));
    }
    
    @ExposeMethodResult("lastPage")
    public int getLastPage() {
    	Integer resultsNumber = this.getResultsNumber();
    	// Ceiling of results divided by page size; for example, 60 results with page size 25 gives
    	// 2.4, which rounds up to 3, and 0 results gives 0.
    	return (int) Math.ceil((resultsNumber == null ? 0 : resultsNumber) * 1f / this.getPagesize());
    }
    
    /* public static methods */
    
    /**
     * Deserializes XML, JSON and JSONP strings into a ListingResponse object.
     */
    public static ListingResponse fromString(String string) {
        // These delegate to the generic parsers in the superclass, passing the concrete class and
        // casting the result.
        return (ListingResponse) fromString(string, ListingResponse.class);
    }
    
    @Deprecated
    public static ListingResponse fromXml(String xml) {
    	return (ListingResponse) fromXml(xml, ListingResponse.class);
    }
    
    @Deprecated
    public static ListingResponse fromJson(String json) {
    	return (ListingResponse) fromJson(json, ListingResponse.class);
    }
    
    @Deprecated
    public static ListingResponse fromJsonp(String jsonp) {
    	return (ListingResponse) fromJsonp(jsonp, ListingResponse.class);
    }
}
