/*
 * Holds the data of a reply (status, paging counts, result and place lists, filters, sorts and
 * flags) and converts it to and from XML, JSON and JSONP. Every instance starts with status
 * STATUS_OK, and the add methods create their lists on first use; the result-like ones also keep
 * resultsInPage in step with what was added. Output goes through toXml, a Simple XML Persister
 * followed by regex rewriting, or through toJson and toJsonp, which share one static Gson. Input
 * goes through fromString, which picks XML, JSON or JSONP from the first character. On the way in,
 * the XML path turns the child elements of the <req> block into <param key=...> entries, and toXml
 * undoes this on the way out.
 */
package it.evrelio.mobile.core.model;

import com.google.gson.Gson;

import io.gsonfire.GsonFireBuilder;
import io.gsonfire.annotations.ExposeMethodResult;

import it.evrelio.mobile.core.model.convert.DateDeserializer;
import it.evrelio.mobile.core.model.convert.DateSerializer;
import it.evrelio.mobile.core.model.convert.FlagConverter;
import it.evrelio.mobile.core.model.convert.Skip;
import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;

/**
 * The class is mapped by Simple XML annotations for the XML form, while Gson serializes its fields
 * for the JSON form, so renaming a field changes the JSON keys but not the XML names that are set
 * explicitly.
 */
@Root
public class Response implements Serializable {
	private static final long serialVersionUID = 4933718470826529554L;
	
	/**
	 * Status codes are kept as strings and compared with equals against the status field. isOk
	 * accepts STATUS_OK and the literal "204", which has the same value as
	 * STATUS_RICERCA_EXTRAURBANA.
	 */
	public static final String STATUS_LOCALITA_AMBIGUA = "301";
	public static final String STATUS_INDIRIZZO_AMBIGUO = "302";
	public static final String STATUS_REDIRECT_SCHEDA = "303";
	public static final String STATUS_INDIRIZZO_SCONOSCIUTO = "202";
	public static final String STATUS_CIVICO_SCONOSCIUTO = "203";
	public static final String STATUS_RICERCA_EXTRAURBANA = "204";
	public static final String STATUS_KEYWORD_AMBIGUA = "311";
	public static final String STATUS_LOCALITA_SCONOSCIUTA = "401";
	public static final String STATUS_FUORI_AREA = "402";
	public static final String STATUS_OK = "200";
	public static final String STATUS_REGISTRATO = "210";
	public static final String STATUS_RICERCA_SENZA_INDIRIZZO = "406";
	public static final String STATUS_ERRORE = "400";
	public static final String STATUS_INPUT_NON_VALIDO = "403";
	public static final String STATUS_NON_AUTENTICATO = "404";
	public static final String STATUS_NON_REGISTRATO = "405";
	public static final String STATUS_USER_BANNED = "415";
	public static final String STATUS_USER_FACEBOOK = "416";

	private static Gson gson = new GsonFireBuilder().enableExposeMethodResult().createGsonBuilder().registerTypeAdapter(java.util.Date.class,
			new DateSerializer()).registerTypeAdapter(java.util.Date.class, new DateDeserializer()).create();

	/**
	 * The field has no Simple XML annotation, so the Persister used in toXml and fromXml neither
	 * writes nor reads it. It is set by the Request constructor or setRequest, and it is read by
	 * getAction and addSort(Sort.Id).
	 */
	@Skip
	protected Request request;
	/**
	 * This field maps to the <req> element. fromXml rewrites the children of that element into
	 * <param key="name"> form so they can load into Parameters, and toXml turns them back into
	 * plain named elements.
	 */
	@Deprecated
	@Element(required = false, name = "req")
	private Parameters requestParams;
	@Element(required = false)
	private String status;
	@Element(required = false, name = "TipoMessaggio")
	private String message;
	@Deprecated
	@Element(required = false, name = "imgserver")
	private String staticServer;
	@Deprecated
	@Element(required = false, name = "browsingserver")
	private String browsingServer;
	@Deprecated
	@Element(required = false, name = "ssoserver")
	private String ssoServer;
	@Deprecated
	@Element(required = false, name = "mypgserver")
	private String mypgServer;
	@Element(required = false, name = "current_page")
    private Integer currentPage;
	/**
	 * This is a running count fed by the add methods, not the size of any one list. addResult and
	 * addBareResult skip priority items, while the spam, place, user and date adders count every
	 * item.
	 */
	@Element(required = false, name = "result_count")
    private Integer resultsInPage;
	@Element(required = false, name = "max_results")
    private Integer resultsNumber;
	@Element(required = false, name = "people_number")
	private Integer peopleNumber;
	@Element(required = false, name = "business_number")
	private Integer businessNumber;
	@Element(required = false)
	private Range range;
	@Element(required = false, name = "z_corrente")
    private Integer zoomLevel;
	@Element(required = false)
	private Float longitude;
	@Element(required = false)
	private Float latitude;
	@Element(required = false, name = "reverse_geocoding")
	private String reverseGeocoding;
	@Element(required = false)
	private FullResult detail;
	/**
	 * Both bareResults and results use "result" as the entry name. Each list is told apart in XML
	 * by its own wrapping element, which takes the field name because no name attribute is given.
	 */
	@ElementList(required = false, entry = "result")
	private ArrayList<Result> bareResults;
	@ElementList(required = false, entry = "result")
	private ArrayList<FullResult> results;
	@ElementList(required = false, entry = "results")
	private ArrayList<TopSpammerResult> spamResults;
	@ElementList(required = false)
	private ArrayList<Place> places;
	@ElementList(required = false)
	private ArrayList<User> users;
	@ElementList(required = false)
	private ArrayList<Date> dates;
	@ElementList(required = false)
	private ArrayList<RichCard> categories;
	@ElementList(required = false)
	private ArrayList<Filter> filters;
	@ElementList(required = false)
	private ArrayList<Filter> serviceFilters;
	@ElementList(required = false)
	private ArrayList<Sort> sorts;
	@Element(required = false)
	private String what;
	@Element(required = false)
	private String where;
	@Element(required = false)
	private Sort.Id sortby;
	@Element(required = false)
	private Result other;
	@Element(required = false)
	private String experience;
	@Element(required = false)
	private String services;
	@Element(required = false)
	private String home;
	@Element(required = false)
	private String wmobimpres;
	@Element(required = false)
	private String pgmob;
	@Element(required = false, name = "useragent")
	private String userAgent;
	@Element(required = false)
	private String provider;
	@Element(required = false)
	private String referrer;
	@Element(required = false)
	private String prec;
	@Element(required = false)
	private String succ;
	@Element(required = false, name = "callingUrl")
	private String backUrl;
	@Element(required = false)
	private String updateurl;
	@Element(required = false)
	private String text;
	@Element(required = false, name = "listing_header_image")
	private String listingHeaderImage;
	@Element(required = false, name = "listing_header_title")
	private String listingHeaderTitle;
	@Element(required = false, name = "listing_header_label")
	private String listingHeaderLabel;
	@Element(required = false, name = "searchenabled")
	@Convert(FlagConverter.class)
	private Boolean isSearchEnabled;
	@Element(required = false, name = "indRec")
	@Convert(FlagConverter.class)
	private Boolean isAddressRecognized;
	@Element(required = false, name = "outside_boundaries")
	@Convert(FlagConverter.class)
	private Boolean isOutsideBoundaries;
	@Element(required = false, name = "has_reservation")
	@Convert(FlagConverter.class)
	private Boolean hasReservation;
	@Element(required = false, name = "has_filters")
	@Convert(FlagConverter.class)
	private Boolean hasFilters;
	@ElementList(required = false, entry = "option")
	private ArrayList<Option> options;
	@Element(required = false)
	private String mypgEnable;
	@Element(required = false, name = "startres")
    private Integer startRes;
	@Element(required = false, name = "endres")
    private Integer endRes;
	@Element(required = false)
    private Ga ga;
	@Element(required = false)
    private Getcod getcod;
	@Element(required = false, name = "isCensito")
    @Convert(FlagConverter.class)
	private Boolean isCensito;
	@Element(required = false, name = "isPrivacyConsensus")
    @Convert(FlagConverter.class)
	private Boolean isPrivacyConsensus;
	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean isAddressSearch;
	@Element(required = false, name = "isEnlarged")
	@Convert(FlagConverter.class)
	private Boolean isEnlarged;
	@Element(required = false, name = "isLastPage")
	@Convert(FlagConverter.class)
	private Boolean isLastPage;
	@Element(required = false)
	private EventResult mainEvent;
	@Element(required = false)
	private Seo seo;
	@ElementList(required = false, entry = "estimate")
	private ArrayList<Estimate> estimates;
	@ElementList(required = false, entry = "events")
	private ArrayList<EventResult> events;
	@ElementList(required = false)
	private ArrayList<Forecast> forecasts;
	@ElementList(required = false)
	private ArrayList<EventCounter> eventsCounter;
	@Element(required = false)
	private BannerParam neoDataParam;
	@Element(required = false, name="isWideSearch")
	@Convert(FlagConverter.class)
	private Boolean isWideSearch;
	@Element(required = false, name="isSpam")
	@Convert(FlagConverter.class)
	private Boolean isSpam;
	
	
	public Boolean getIsCensito() {
		return isCensito;
	}

	public void setIsCensito(Boolean isCensito) {
		this.isCensito = isCensito;
	}

	public Boolean getPrivacyConsensus() {
		return isPrivacyConsensus;
	}

	public void setPrivacyConsensus(Boolean isPrivacyConsensus) {
		this.isPrivacyConsensus = isPrivacyConsensus;
	}

	public Integer getStartRes() {
        return startRes;
    }

    public void setStartRes(Integer startRes) {
        this.startRes=startRes;
    }

    public Integer getEndRes() {
        return endRes;
    }

    public void setEndRes(Integer endRes) {
        this.endRes=endRes;
    }
	
	public BannerParam getNeoDataParam() {
		return neoDataParam;
	}

	public void setNeoDataParam(BannerParam neoDataParam) {
		this.neoDataParam = neoDataParam;
	}
    
    public ArrayList<EventCounter> getEventsCounter() {
		return eventsCounter;
	}

	public void setEventsCounter(ArrayList<EventCounter> eventsCounter) {
		this.eventsCounter = eventsCounter;
	}
    
    public Boolean getIsAddressSearch() {
		return isAddressSearch;
	}

	public void setIsAddressSearch(Boolean addressSearch) {
		this.isAddressSearch = addressSearch;
	}
	
	public Boolean getIsEnlarged() {
		return isEnlarged;
	}

	public void setIsEnlarged(Boolean isEnlarged) {
		this.isEnlarged = isEnlarged;
	}
	
	public Boolean getIsLastPage() {
		return isLastPage;
	}

	public void setIsLastPage(Boolean isLastPage) {
		this.isLastPage=isLastPage;
	}
	
	public EventResult getMainEvent() {
		return mainEvent;
	}

	public void setMainEvent(EventResult mainEvent) {
		this.mainEvent = mainEvent;
	}
	
	public Seo getSeo() {
		return seo;
	}

	public void setSeo(Seo seo) {
		this.seo = seo;
	}
	
	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getServices() {
		return services;
	}

	public void setServices(String services) {
		this.services = services;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}
	
	public Boolean getIsSpam() {
		return isSpam;
	}
	
	public void setIsSpam(Boolean isSpam) {
		this.isSpam = isSpam;
	}

	/**
	 * Every construction path ends here, so status is never null on a new instance; isOk relies on
	 * this because it calls equals on status.
	 */
	public Response() {
		setStatus(STATUS_OK);
	}

	/**
	 * When the action is "publish", the request is not attached, which leaves getAction returning
	 * null and makes addSort(Sort.Id) unusable on that response. "publish".equals also copes with
	 * a null action.
	 */
	public Response(Request request) {
		this();
		if (!"publish".equals(request.getAction()))
			setRequest(request);
	}

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * Returns null instead of failing when no request is attached, as happens for "publish"
     * responses or after the no-argument constructor.
     */
    public String getAction() {
		return request != null ? request.getAction() : null;
	}
	
	@Deprecated
	public Parameters getRequestParams() {
		return requestParams;
	}

    @Deprecated
	public void setRequestParams(Parameters requestParams) {
		this.requestParams = requestParams;
	}

    /**
     * The Parameters object is created on first use, so a lookup on a response without a <req>
     * block still goes through Parameters.get.
     */
    @Deprecated
	public String getRequestParam(String name) {
		if (requestParams == null)
			requestParams = new Parameters();
		return requestParams.get(name);
	}

    @Deprecated
	public String getRequestParam(String name, String def) {
        if (requestParams == null)
            requestParams = new Parameters();
		return requestParams.get(name, def);
	}
	
	/**
	 * Creates the map on demand, just like the getters, so this can be the first call made on a
	 * fresh response.
	 */
	@Deprecated
	public void addRequestParam(String name, String value) {
        if (requestParams == null)
            requestParams = new Parameters();
		requestParams.set(name, value);
	}
	
	/**
	 * Unlike the getters and addRequestParam, this does not create the map, so a Parameters object
	 * must already exist from setRequestParams, from parsing, or from an earlier get or add call.
	 */
	@Deprecated
	public String removeRequestParam(String name) {
		return requestParams.remove(name);
	}
	
	@Deprecated
	public String removeRequestParam(String name, String value) {
		return requestParams.remove(name, value);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Because of the annotation, this result is also emitted in the JSON as "isOk". For example,
	 * status "204" gives true, while status "400" (STATUS_ERRORE) gives false.
	 */
	@ExposeMethodResult("isOk")
	public boolean isOk() {
		return status.equals(STATUS_OK) || status.equals("204");
	}


	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Deprecated
	public String getStaticServer() {
		return staticServer;
	}

	@Deprecated
	public void setStaticServer(String staticServer) {
		this.staticServer = staticServer;
	}

	@Deprecated
	public String getBrowsingServer() {
		return browsingServer;
	}

	@Deprecated
	public void setBrowsingServer(String browsingServer) {
		this.browsingServer = browsingServer;
	}

	@Deprecated
	public String getSsoServer() {
		return ssoServer;
	}

	@Deprecated
	public void setSsoServer(String ssoServer) {
		this.ssoServer = ssoServer;
	}

	@Deprecated
	public String getMypgServer() {
		return mypgServer;
	}

	@Deprecated
	public void setMypgServer(String mypgServer) {
		this.mypgServer = mypgServer;
	}

	public String getWhat() {
		return what;
	}

	public void setWhat(String what) {
		this.what = what;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	public Sort.Id getSortby() {
		return sortby;
	}

	public void setSortby(Sort.Id sortby) {
		this.sortby = sortby;
	}

	public String getReverseGeocoding() {
		return reverseGeocoding;
	}

	public void setReverseGeocoding(String reverseGeocoding) {
		this.reverseGeocoding = reverseGeocoding;
	}

	public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage=currentPage;
    }

    public Integer getResultsInPage() {
        return resultsInPage;
    }

    public void setResultsInPage(Integer resultsInPage) {
        this.resultsInPage=resultsInPage;
    }

    public Integer getResultsNumber() {
        return resultsNumber;
    }

    public void setResultsNumber(Integer resultsNumber) {
        this.resultsNumber=resultsNumber;
    }

    public Integer getPeopleNumber() {
		return peopleNumber;
	}

	public void setPeopleNumber(Integer peopleNumber) {
		this.peopleNumber = peopleNumber;
	}

	public Integer getBusinessNumber() {
		return businessNumber;
	}

	public void setBusinessNumber(Integer businessNumber) {
		this.businessNumber = businessNumber;
	}

	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public Integer getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(Integer zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    /**
     * A null flag, meaning the element was absent from the input or never set, counts as false.
     * isOutsideBoundaries, hasReservation and isSearchEnabled follow the same rule.
     */
    public boolean isAddressRecognized() {
        return isAddressRecognized != null && isAddressRecognized;
    }

    public Boolean getIsWideSearch() {
		return isWideSearch;
	}

	public void setIsWideSearch(Boolean isWideSearch) {
		this.isWideSearch = isWideSearch;
	}

    @Deprecated
	public Boolean getIsAddressRecognized() {
		return isAddressRecognized;
	}

	public void setIsAddressRecognized(Boolean isAddressRecognized) {
		this.isAddressRecognized = isAddressRecognized;
	}

	public boolean isOutsideBoundaries() {
        return isOutsideBoundaries != null && isOutsideBoundaries;
	}

    @Deprecated
	public Boolean getIsOutsideBoundaries() {
		return isOutsideBoundaries;
	}

	public void setIsOutsideBoundaries(Boolean isOutsideBoundaries) {
		this.isOutsideBoundaries = isOutsideBoundaries;
	}

	public String getListingHeaderImage() {
		return listingHeaderImage;
	}

	public void setListingHeaderImage(String listingHeaderImage) {
		this.listingHeaderImage = listingHeaderImage;
	}

	public String getListingHeaderTitle() {
		return listingHeaderTitle;
	}

	public void setListingHeaderTitle(String listingHeaderTitle) {
		this.listingHeaderTitle = listingHeaderTitle;
	}

	public String getListingHeaderLabel() {
		return listingHeaderLabel;
	}

	public void setListingHeaderLabel(String listingHeaderLabel) {
		this.listingHeaderLabel = listingHeaderLabel;
	}

	public FullResult getDetail() {
		return detail;
	}

	public void setDetail(FullResult detail) {
		this.detail = detail;
	}

	public ArrayList<Result> getBareResults() {
		return bareResults;
	}

	public void setBareResults(ArrayList<Result> bareResults) {
		this.bareResults = bareResults;
	}

	/**
	 * The list is created lazily, and resultsInPage starts from 0 when it is still null. For
	 * example, on a fresh response, adding two normal results and one priority result leaves
	 * bareResults with 3 items and resultsInPage at 2.
	 */
	public void addBareResult(Result result) {
		if (bareResults == null)
			bareResults = new ArrayList<Result>();
		bareResults.add(result);
        if (resultsInPage == null)
            resultsInPage = 0;
        // Priority items are stored but left out of the page count.
        if (!result.isPriority())
            resultsInPage++;
	}

	public ArrayList<FullResult> getResults() {
		return results;
	}

	public void setResults(ArrayList<FullResult> results) {
		this.results = results;
	}

	public ArrayList<TopSpammerResult> getSpamResults() {
		return spamResults;
	}
	public void setSpamResults(ArrayList<TopSpammerResult> spamResults) {
		this.spamResults = spamResults;
	}
	/**
	 * This applies the same counting rule as addBareResult to the full-result list; priority
	 * results are added without raising resultsInPage.
	 */
	public void addResult(FullResult result) {
		if (results == null)
			results = new ArrayList<FullResult>();
		results.add(result);
        if (this.resultsInPage == null)
            this.resultsInPage = 0;
        if (!result.isPriority())
            this.resultsInPage++;
    }
    /**
     * Inserts at index r, which must lie between 0 and the current size. If it does not,
     * ArrayList.add throws before resultsInPage is touched, although an empty list may already
     * have been created.
     */
    public void addResult(int r, FullResult result) {
        if (results == null)
            results = new ArrayList<FullResult>();
        results.add(r, result);
        if (this.resultsInPage == null)
            this.resultsInPage = 0;
        if (!result.isPriority())
            this.resultsInPage++;
    }

    /**
     * Spam results always raise resultsInPage because there is no priority check. For example,
     * three calls on a fresh response give resultsInPage = 3.
     */
    public void addSpamResult(TopSpammerResult result) {
		if (spamResults == null)
			spamResults = new ArrayList<TopSpammerResult>();
		spamResults.add(result);
        if (this.resultsInPage == null)
            this.resultsInPage = 0;
        this.resultsInPage++;
    }
    /**
     * This is the positional form of addSpamResult. r follows the same index bounds as
     * addResult(int, FullResult), and the counter is raised only after the insert succeeds.
     */
    public void addSpamResult(int r, TopSpammerResult result) {
        if (spamResults == null)
            spamResults = new ArrayList<TopSpammerResult>();
        spamResults.add(r, result);
        if (this.resultsInPage == null)
            this.resultsInPage = 0;
        this.resultsInPage++;
    }


	public ArrayList<Place> getPlaces() {
		return places;
	}

	public void setPlaces(ArrayList<Place> places) {
		this.places = places;
	}

	/**
	 * Places raise the same shared counter as results, so a response that mixes places and results
	 * reports their combined count. addUser and addDate behave the same way.
	 */
	public void addPlace(Place place) {
		if (places == null)
			places = new ArrayList<Place>();
		places.add(place);
        if (this.resultsInPage == null)
            this.resultsInPage = 0;
        this.resultsInPage++;
    }

	public ArrayList<User> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}

	public void addUser(User user) {
		if (users == null)
			users = new ArrayList<User>();
		users.add(user);
        if (this.resultsInPage == null)
            this.resultsInPage = 0;
        this.resultsInPage++;
    }

	public ArrayList<Date> getDates() {
		return dates;
	}

	public void setDates(ArrayList<Date> dates) {
		this.dates = dates;
	}

	public void addDate(Date date) {
		if (dates == null)
			dates = new ArrayList<Date>();
		dates.add(date);
        if (this.resultsInPage == null)
            this.resultsInPage = 0;
        this.resultsInPage++;
    }

	public ArrayList<RichCard> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<RichCard> categories) {
		this.categories = categories;
	}

	/**
	 * Categories, filters, options, estimates, events and forecasts only grow their own lists and
	 * never change resultsInPage.
	 */
	public void addCategory(RichCard cat) {
		if (categories == null)
			categories = new ArrayList<RichCard>();
		categories.add(cat);
	}

	public ArrayList<Filter> getFilters() {
		return filters;
	}

	public void setFilters(ArrayList<Filter> filters) {
		this.filters = filters;
	}

	public void addFilter(Filter filter) {
		if (filters == null)
			filters = new ArrayList<Filter>();
		filters.add(filter);
	}

	public ArrayList<Filter> getServiceFilters() {
		return serviceFilters;
	}

	public void setServiceFilters(ArrayList<Filter> serviceFilters) {
		this.serviceFilters = serviceFilters;
	}

	public void addServiceFilter(Filter filter) {
		if (serviceFilters == null)
			serviceFilters = new ArrayList<Filter>();
		serviceFilters.add(filter);
	}

	/**
	 * True when the explicit flag is set, or when Utils.isNotEmpty reports either filter list.
	 * Adding a filter through addFilter can therefore make this true even if the has_filters flag
	 * is null or false.
	 */
	public boolean hasFilters() {
        return (hasFilters != null && hasFilters) || Utils.isNotEmpty(filters) || Utils.isNotEmpty(serviceFilters);
	}

    @Deprecated
	public Boolean getHasFilters() {
		return hasFilters;
	}

	public void setHasFilters(Boolean hasFilters) {
		this.hasFilters = hasFilters;
	}

	public ArrayList<Sort> getSorts() {
		return sorts;
	}

	public void setSorts(ArrayList<Sort> sorts) {
		this.sorts = sorts;
	}

	/**
	 * Builds the sort link from the attached request: it takes request.clone(), sets its "sortby"
	 * param to the enum constant's name (for example "DISTANCE" for Sort.Id.DISTANCE, if such a
	 * constant exists), and uses the resulting string as the Sort's link. A request must be
	 * attached first.
	 */
	public void addSort(Sort.Id id) {
		addSort(new Sort(id, request.clone().setParam("sortby", id.name()).toString()));
	}

	/**
	 * This is the low-level adder that addSort(Sort.Id) goes through. It creates the sorts list on
	 * first use.
	 */
	@Deprecated
	public void addSort(Sort sort) {
		if (sorts == null)
			sorts = new ArrayList<Sort>();
		sorts.add(sort);
	}

	public boolean hasReservation() {
		return hasReservation!=null && hasReservation;
	}

	@Deprecated
	public Boolean getHasReservation() {
		return hasReservation;
	}

	public void setHasReservation(Boolean hasReservation) {
		this.hasReservation = hasReservation;
	}

	public Result getOther() {
		return other;
	}

	public void setOther(Result other) {
		this.other = other;
	}

	public String getWmobimpres() {
		return wmobimpres;
	}

	public void setWmobimpres(String wmobimpres) {
		this.wmobimpres = wmobimpres;
	}

	public String getPgmob() {
		return pgmob;
	}

	public void setPgmob(String pgmob) {
		this.pgmob = pgmob;
	}

    @Deprecated
	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

    @Deprecated
	public Ga getGa() {
		return ga;
	}

	public void setGa(Ga ga) {
		this.ga = ga;
	}

    @Deprecated
	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

    @Deprecated
	public String getReferrer() {
		return referrer;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

    @Deprecated
	public String getPrec() {
		return prec;
	}

	public void setPrec(String prec) {
		this.prec = prec;
	}

    @Deprecated
	public String getSucc() {
		return succ;
	}

	public void setSucc(String succ) {
		this.succ = succ;
	}

    @Deprecated
	public String getBackUrl() {
		return backUrl;
	}

	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}

    @Deprecated
	public Getcod getGetcod() {
		return getcod;
	}

	public void setGetcod(Getcod getcod) {
		this.getcod = getcod;
	}

	public String getUpdateurl() {
		return updateurl;
	}

	public void setUpdateurl(String updateurl) {
		this.updateurl = updateurl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isSearchEnabled() {
		return isSearchEnabled != null && isSearchEnabled;
	}

	@Deprecated
	public Boolean getIsSearchEnabled() {
		return isSearchEnabled;
	}

	public void setIsSearchEnabled(Boolean isSearchEnabled) {
		this.isSearchEnabled = isSearchEnabled;
	}

	public String getMypgEnable() {
		return mypgEnable;
	}

	public void setMypgEnable(String mypgEnable) {
		this.mypgEnable = mypgEnable;
	}

	public ArrayList<Option> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<Option> options) {
		this.options = options;
	}

	public void addOption(Option option) {
		if (options == null)
			options = new ArrayList<Option>();
		options.add(option);
	}

	public ArrayList<Estimate> getEstimates() {
		return estimates;
	}

	public void setEstimates(ArrayList<Estimate> estimates) {
		this.estimates = estimates;
	}

	public void addEstimate(Estimate estimate) {
		if (estimates == null)
			estimates = new ArrayList<Estimate>();
		estimates.add(estimate);
	}

	public ArrayList<EventResult> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<EventResult> events) {
		this.events = events;
	}

	public void addEvent(EventResult event) {
		if (events == null)
			events = new ArrayList<EventResult>();
		events.add(event);
	}
	
	public ArrayList<Forecast> getForecasts() {
		return forecasts;
	}

	public void setForecasts(ArrayList<Forecast> forecasts) {
		this.forecasts = forecasts;
	}

	public void addForecast(Forecast forecast) {
		if (forecasts == null)
			forecasts = new ArrayList<Forecast>();
		forecasts.add(forecast);
	}

    /**
     * This serializes with a Persister whose AnnotationStrategy lets the FlagConverter fields
     * convert. Any exception is printed and turned into a null return, so callers must check for
     * null.
     */
    public String toXml() {
		AnnotationStrategy as = new AnnotationStrategy();
		Serializer ser = new Persister(as);
		StringWriter sw = new StringWriter();
		String out = null;
		try {
			ser.write(this, sw);
			out = sw.toString();
			System.out.println("xml1= "+out);
			// Each <param key="name">value</param> produced from Parameters becomes
			// <name>value</name>, which reverses what fromXml does. The rewrite only matches when
			// the key is made of word characters and the value holds no angle brackets.
			out = out.replaceAll("<param key=\"(\\w+)\">([^<>]*)</param>", "<$1>$2</$1>");
			System.out.println("xml2= "+out);
			// Removes whitespace between tags, so "<a>\n  <b>" becomes "<a><b>", and then prepends
			// an XML declaration.
			out = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + out.replaceAll(">\\s*<", "><");
			System.out.println("xml3= "+out);
		} catch (Exception e) {
			e.printStackTrace();
			out = null;
		}
		return out;
	}

	/**
	 * The output also carries the exposed "isOk" result and Date values in the form set by
	 * DateSerializer.
	 */
	public String toJson() {
		return gson.toJson(this);
	}

	/**
	 * Wraps the JSON in a call to the given name. For example, callback "cb" gives cb({...}); and
	 * fromJsonp strips that wrapper again.
	 */
	public String toJsonp(String callback) {
		return callback + "(" + toJson() + ");";
	}

    /**
     * This is the main entry for parsing; it casts whatever the class-based overload returns to
     * Response.
     */
    public static Response fromString(String input) {
        return (Response) fromString(input, Response.class);
    }

    @Deprecated
	public static Object fromString(String input, Class<?> cls) {
		// Dispatches on the first character only: '<' selects XML, '{' selects JSON, and anything
		// else is treated as JSONP. Input that starts with whitespace or a BOM therefore goes to
		// the JSONP branch.
		return input.startsWith("<") ? fromXml(input, cls) : input.startsWith("{") ?
				fromJson(input, cls) : fromJsonp(input, cls);
	}

    @Deprecated
	public static Response fromXml(String input) {
		return (Response) fromXml(input, Response.class);
	}

    @Deprecated
	protected static Object fromXml(String input, Class<?> cls) {
		// The +5 skips past "<req>" itself. If "<req>" is missing, indexOf gives -1 and ini
		// becomes 4. If "</req>" is missing, fin is -1. In both cases ini < fin fails and the
		// input is parsed unchanged.
		int ini = input.indexOf("<req>") + 5;
		int fin = input.indexOf("</req>");
		String body, head, foot;
		if (ini < fin) {
			body = input.substring(ini, fin);
			// Each simple child element becomes a Parameters entry; for example,
			// <what>pizza</what> becomes <param key="what">pizza</param>. Elements that contain
			// nested tags do not match and are left as they are.
			body = body.replaceAll("<(\\w+)>([^<>]*)</(\\w+)>", "<param key=\"$1\">$2</param>");
			head = input.substring(0, ini);
			// The foot starts at fin, so it keeps "</req>" and everything after it, while the head
			// keeps "<req>" and everything before it.
			foot = input.substring(fin);
			input = head + body + foot;
		}
		AnnotationStrategy as = new AnnotationStrategy();
		// Reading uses HyphenStyle, which maps camel-case names to hyphenated XML names, whereas
		// toXml writes without a Format. The two directions therefore apply different naming to
		// elements that carry no explicit name.
		HyphenStyle style = new HyphenStyle();
		Format format = new Format(style);
		Serializer ser = new Persister(as, format);
		StringReader sr = new StringReader(input);
		Object out = null;
		try {
			// Passing false turns off strict mode, so elements and attributes without a matching
			// field are ignored rather than failing the read. A read failure is printed and null
			// is returned.
			out = ser.read(cls, sr, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

    @Deprecated
	public static Response fromJson(String input) {
		return (Response) fromJson(input, Response.class);
	}

    /**
     * Parses with the shared Gson, so Dates go through DateDeserializer.
     */
    @Deprecated
	public static Object fromJson(String input, Class<?> cls) {
		return gson.fromJson(input, cls);
	}

    @Deprecated
	public static Response fromJsonp(String input) {
		return (Response) fromJsonp(input, Response.class);
	}

    @Deprecated
	public static Object fromJsonp(String input, Class<?> cls) {
		// Takes the text between the first "(" and the last ")". For example,
		// cb({"status":"200"}); gives {"status":"200"}, which is then parsed as JSON.
		return fromJson(input.substring(input.indexOf("(") + 1, input.lastIndexOf(")")), cls);
	}

	/**
	 * This is the value of the <range> element. previous, current and next are read as attributes
	 * and km as the element text, for example <range previous="1" current="2"
	 * next="3">5.0</range>. Every part is optional, so any of them can be null after parsing.
	 */
	public static class Range implements Serializable {
		private static final long serialVersionUID = 9170000185159612515L;

		@Attribute(required = false)
		private Integer previous;
		@Attribute(required = false)
		private Integer current;
		@Attribute(required = false)
		private Integer next;
		/**
		 * The text content of <range> is parsed as a Float; when the element has no text, km stays
		 * null.
		 */
		@Text(required = false)
		private Float km;

		public Integer getPrevious() {
			return previous;
		}

		public void setPrevious(Integer previous) {
			this.previous = previous;
		}

		public Integer getCurrent() {
			return current;
		}

		public void setCurrent(Integer current) {
			this.current = current;
		}

		public Integer getNext() {
			return next;
		}

		public void setNext(Integer next) {
			this.next = next;
		}

		public Float getKm() {
			return km;
		}

		public void setKm(Float km) {
			this.km = km;
		}
	}

}
