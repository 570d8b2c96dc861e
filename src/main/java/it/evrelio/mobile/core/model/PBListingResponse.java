/*
 * Adds people-search logic to the listing response. The request action tells which search was run,
 * and the presence of any header label, image or title marks a search as gc rather than organic.
 * The status constants change error handling: the literal "OK" counts as success, while the
 * unknown-number and private-number codes always count as errors. A random gc search, meaning an
 * administrative gc search with more results than one page and no sortby parameter, turns off
 * paging and modifiers.
 */
package it.evrelio.mobile.core.model;

import io.gsonfire.annotations.ExposeMethodResult;

import org.simpleframework.xml.Root;

/**
 * Response with a paginated list of people results and pagination informations
 */
@Root(name = "response")
public class PBListingResponse extends ListingResponse {

    /**
     * Status codes and values
     */
    public static final String STATUS_NUMERO_SCONOSCIUTO = "20";
    public static final String STATUS_NUMERO_PRIVATO = "23";
    public static final String STATUS_INPUT_ERRATO = "11";
    public static final String STATUS_OK = "OK";

    private static final long serialVersionUID = -6669752395562992699L;

    /* enums */

    public enum SearchType {
        gc, organic
    }

    ;

    /* constructors */

    public PBListingResponse() {
        super();
    }

    public PBListingResponse(Request request) {
        super(request);
    }

    /* expressions */

    @ExposeMethodResult("isPBSearch")
    public boolean isPBSearch() {
        // Exact match on the action name, and the same pattern is used by the two action checks
        // below.
        return request.getAction().equals("searchpb");
    }

    @ExposeMethodResult("isPhoneSearch")
    public boolean isPhoneSearch() {
        return request.getAction().equals("searchtel");
    }

    @ExposeMethodResult("isAddressSearch")
    public boolean isAddressSearch() {
        return request.getAction().equals("searchaddr");
    }

    @ExposeMethodResult("searchType")
    public SearchType getSearchType() {
        // Any single non-null header field is enough to classify the search as gc.
        return this.getListingHeaderLabel() != null
                || this.getListingHeaderImage() != null
                || this.getListingHeaderTitle() != null ? SearchType.gc
                : SearchType.organic;
    }

    @ExposeMethodResult("isGCSearch")
    public boolean isGCSearch() {
        return SearchType.gc == getSearchType();
    }

    // The searched number is unknown
    @ExposeMethodResult("isNumberNotFound")
    public boolean isNumberNotFound() {
        return getStatus().equals(STATUS_NUMERO_SCONOSCIUTO);
    }

    // The searched number is private
    @ExposeMethodResult("isNumberPrivate")
    public boolean isNumberPrivate() {
        return getStatus().equals(STATUS_NUMERO_PRIVATO);
    }

    @Override
    public boolean isError() {
        // This reads as (not "OK" and the superclass error) or unknown number or private number.
        // "OK" would be an error in the superclass because it is not numeric, so it is excluded
        // here; "20" and "23" are always errors.
        return !STATUS_OK.equals(getStatus()) && super.isError() || isNumberNotFound() || isNumberPrivate();
    }

    @Override
    public boolean isOk() {
        // "OK" is accepted directly because the superclass isOk would reject it through its error
        // check; any other status falls back to the superclass logic.
        return STATUS_OK.equals(getStatus()) || super.isOk();
    }

    @ExposeMethodResult("isRandomGCSearch")
    public boolean isRandomGCSearch() {
        // Uses super.needsPaging on purpose, since the overridden needsPaging below calls this
        // method; for example, 40 results with page size 25 and no sortby parameter on an
        // administrative gc search give true.
        return isGCSearch() && isAdministrativeSearch() && super.needsPaging() && !this.request.hasParam("sortby");
    }

    @ExposeMethodResult("needsModifiers")
    public boolean needsModifiers() {
        boolean needsModifiers = this.needsFiltersOrTypes() || this.needsSorting();
        // Random gc searches never show modifiers, even when filters, types or sorting are
        // available.
        return !this.isRandomGCSearch() && needsModifiers;
    }

    @ExposeMethodResult("needsFiltersOrTypes")
    public boolean needsFiltersOrTypes() {
        return this.needsFilters() || this.needsTypes();
    }

    @ExposeMethodResult("needsFilters")
    public boolean needsFilters() {
        return this.getFilters() != null;
    }

    @ExposeMethodResult("needsTypes")
    public boolean needsTypes() {
        // Type choices are offered only when both the people count and the business count are
        // present, and never for gc searches.
        return this.getPeopleNumber() != null
                && this.getBusinessNumber() != null
                && !this.isGCSearch();
    }

    @ExposeMethodResult("needsSorting")
    public boolean needsSorting() {
        return this.hasResults() && !this.hasOneResult() && !this.isBranchesSearch();
    }

    @Override
    public boolean needsPaging() {
        // Random gc searches never page, even when the results exceed the page size.
        return !this.isRandomGCSearch() && super.needsPaging();
    }

    /* public static methods */

    /**
     * Deserializes XML, JSON and JSONP strings into a PBListingResponse object.
     */
    public static PBListingResponse fromString(String string) {
        return (PBListingResponse) fromString(string, PBListingResponse.class);
    }

    @Deprecated
    public static PBListingResponse fromXml(String xml) {
        return (PBListingResponse) fromXml(xml, PBListingResponse.class);
    }

    @Deprecated
    public static PBListingResponse fromJson(String json) {
        return (PBListingResponse) fromJson(json, PBListingResponse.class);
    }

    @Deprecated
    public static PBListingResponse fromJsonp(String jsonp) {
        return (PBListingResponse) fromJsonp(jsonp, PBListingResponse.class);
    }
}
