/*
 * Models an outgoing call as an action path, a set of query parameters, a set of headers and an
 * optional list of multipart parts, and holds the action names the app uses, some with slashes
 * that form nested paths. Constructors chain from the simplest one, which always creates empty
 * params and headers, and merge any given sets into those. The action and params render as
 * "action?query" through toString, and fromUrl reads that form back. Requests can be combined with
 * merge, which joins actions with a slash and folds in params, headers and parts, or copied with
 * clone.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Generic request
 *
 */
public class Request implements Serializable {

	private static final long serialVersionUID = -9166633162543457212L;

	/**
	 * Actions under this prefix are "mypg/..." paths; mergeAction on a "mypg" request with "user"
	 * yields the same text as USER.
	 */
	public static final String MYPG = "mypg";
	public static final String USER = "mypg/user";
	public static final String SEARCHES = "mypg/searches";
	public static final String SET_MYPGCOMMENT_TO_UTIL = "mypg/thumbup";
	public static final String MODIFY_PROFILE_REGISTRY = "mypg/update-profile";
	public static final String MODIFY_PROFILE_USERNAME = "mypg/update-username";
	public static final String MODIFY_PROFILE_FAV_CITY = "mypg/update-fav-city";
	public static final String MODIFY_PROFILE = "mypg/update-userinfo";
	public static final String SAVE_USER_IMAGE = "mypg/user/image/save";

	public static final String MYPB = "mypb";
	
	public static final String SEARCH = "search";
	public static final String SEARCHGOOGLE = "searchgoogle";
	public static final String SEARCHPG = "searchpg";
	public static final String SEARCHPB = "searchpb";
	public static final String SEARCHGC = "searchgc";
	public static final String LISTING = "listing";
	public static final String SEARCHPPG = "searchppg";

	public static final String DETAIL = "detail";
	public static final String DETAILGOOGLE = "detailgoogle";
	public static final String DETAILPPG = "detailppg";
	public static final String DETAILGC = "detailgc";

	public static final String GLAMOO = "glamoo";
    public static final String DETAILPG = "detailpg";
	public static final String DETAILPB = "detailpb";

    public static final String PERCORSO = "percorso";

	public static final String VERSION = "version";

	public static final String ACCEDI = "accedi";
	public static final String RECOVER_PASSWORD = "recoverpassword";
	public static final String REGISTRATI = "registrati";
    public static final String LOGOUT = "logout";

	public static final String DETAIL_MOVIE = "detailmovie";
	public static final String DETAILPG_CINEMA = "detailcinema";
	public static final String DETAIL_MERCHANT = "detailmerchant";
	public static final String DETAIL_DEAL = "detaildeal";
	public static final String SEARCH_MOVIES = "searchmovies";
	public static final String SEARCH_CINEMAS = "searchcinemas";
	public static final String SEARCH_DEALS = "searchdeals";
    public static final String SEARCH_DEALS_360 = "searchdeals360";

    public static final String TIME = "time";

	public static final String SEARCHTOPSPAMMER = "searchtopspammer";
	public static final String SEARCH_FREE_WIFI = "searchfreewifi";
	public static final String SEARCH_FREE_PHONE = "searchfreephone";

	public static final String SEARCH_BIKESHARING = "searchbikesharing";
	public static final String SEARCH_CARSHARING = "searchcarsharing";
	public static final String SEARCH_METRO_STATIONS = "searchmetrostations";
	public static final String SEARCH_PARKS = "searchparks";
	public static final String SEARCH_ZTL = "searchztl";
	public static final String SEARCH_TAXI = "searchtaxi";
	public static final String SEARCH_AROUND_ME = "searcharoundme";

	public static final String INDEX = "index";
	public static final String PRENOTA = "prenota";

	public static final String EASTER_EGG = "easteregg";

	public static final String SEARCH_BY_ADDRESS = "searchaddr";
	public static final String SEARCH_BY_PHONE_NUMBER = "searchtel";
	public static final String SEARCH_BY_ZIP = "searchbyzip";
	public static final String SEARCH_BY_PREFIX = "searchbyprefix";
    public static final String SEARCH_BY_INTERNATIONAL_PREFIX = "searchbyintprefix";
    public static final String SEARCH_ZIP_BY_LOCALITY = "searchzipbylocality";
    public static final String SEARCH_PREFIX_BY_LOCALITY = "searchprefixbylocality";
    public static final String SEARCH_INTERNATIONAL_PREFIX_BY_LOCALITY = "searchintprefixbylocality";
    public static final String SEARCH_COUNTRIES = "searchcountries";
    public static final String ONOMASTICO = "onomastico";

    public static final String PREFISSI_TELEFONICI = "prefissi-telefonici";
    public static final String PREFISSI_INTERNAZIONALI = "prefissi-internazionali";

    public static final String COMPLETA_PROFILO = "completa-profilo";
    public static final String DOMANDE_FREQUENTI = "domande-frequenti";
    public static final String CONDIZIONI_UTILIZZO = "condizioni-utilizzo";
    public static final String INFORMATIVA_PRIVACY = "informativa-privacy";
    public static final String NOTE_LEGALI = "note-legali";
    public static final String MARCHI_PROTETTI = "marchi-protetti";
    public static final String MOBILE_SUPPORTO = "mobile-supporto";

    public static final String IDB = "idb";
    public static final String REVERSE_GEOCODE = "reversegeocode";

    public static final String CATEGORIE = "categorie";

    public static final String SCRIVI = "scrivi";
    public static final String INFO = "info";
    public static final String DOCUMENTI_PROCEDURE = "documenti-procedure";
    public static final String NUMERI_UTILI = "numeri-utili";
    public static final String SEGNALA = "segnala";
    public static final String CERCA_PER_INDIRIZZO = "cerca-da-indirizzo";
    public static final String CERCA_PER_NUMERO = "cerca-da-numero";

    public static final String MYPB_PUBLISH = "mypb/publish";
    public static final String MYPB_INSERT = "mypb/insert";
    public static final String MYPB_MODIFY = "mypb/modify";
    public static final String MYPB_SMS = "mypb/sms";
    public static final String MYPB_UNPUBLISH = "mypb/unpublish";
    public static final String MYPB_UNINSERT = "mypb/uninsert";
    public static final String MYPB_NOTIFY = "mypb/notify";

    // geocode apis
    public static final String GEOCODE = "geocode";
    /**
     * Unlike ESTIMATE_REQUEST, these values carry no "geocode/" prefix; mergeAction on a GEOCODE
     * request with GEO_REVERSE gives "geocode/reverse".
     */
    public static final String GEO_REVERSE = "reverse";
    public static final String GEO_LBS = "lbs";
    public static final String GEO_AR = "ar";
    public static final String GEO_GETCAPBYLOC = "getCapByLoc";
    public static final String GEO_GETCAPBYPREF = "getCapByPref";

    // lsa-parse api
    public static final String LSA_PARSE = "searchcategories";

    // estimate apis
    public static final String ESTIMATE = "estimate";
    public static final String ESTIMATE_REQUEST = "estimate/request";
    public static final String ESTIMATE_OPTIONS = "estimate/options";
    public static final String ESTIMATE_REPLIES = "estimate/replies";
    public static final String ESTIMATE_REPLY = "estimate/reply";

    // seo apis
    public static final String SEARCH_TOPRATED = "searchtoprated";
    /**
     * The SEO_* values already include "seo/", so they serve as whole actions; merging one onto a
     * SEO request would give "seo/seo/province".
     */
    public static final String SEO = "seo";
    public static final String SEO_PROVINCE = "seo/province";
    public static final String SEO_CATEGORY = "seo/category";
    public static final String SEO_CATEGORY_LOCALITY = "seo/category/city";
    public static final String SEO_CATEGORY_ARTICLE = "seo/category/article";
    public static final String ESTIMATE_LIST = "estimate/list";
    public static final String ESTIMATE_CLOSE = "estimate/close";
	public static final String ESTIMATE_FILE = "estimate/file";

    public static final String UTILITIES = "utilities";

	public static final String SEARCH_USEFUL_NUMBERS = "searchusefulnumbers";
	public static final String SEARCH_USERS = "searchusers";

    public static final String SEARCH_DOCUMENTS = "searchdocuments";
    public static final String SEARCH_DATES = "searchdates";

    public static final String GETFORECAST = "forecast";

	public static final String EXPO_EVENTS = "expoevents";
	public static final String FEATURED_FILTERS = "featuredfilters";
	public static final String FEATURED_EXPO_CATEGORIES = "featuredexpocategories";

	public static final String IDB_CATEGORIES = "idb/getcategory";

	public static final String FAVOURITES = "mypg/favourites";

	// REST error codes
	public static final String NOT_FOUND = "404";
	public static final String INTERNAL_SERVER_ERROR = "500";

	// user profile apis
	public static final String CHANGE_PASSWORD = "changepassword";
	public static final String INVALIDATE_PROFILE = "invalidateprofile";
	public static final String REMOVE_PROFILE = "removeprofile";

	public static final String GET_BACKGROUND_IMAGES = "backgroundimages";

	public static final String CONDIVIDI = "condividi";
	public static final String PB_FAQ = "pbfaq";
	public static final String SEARCH_FAVOURITES = "mypg/favourites/get";
	public static final String INSERT_FAVOURITE = "mypg/favourites/add";
	public static final String REMOVE_FAVOURITE = "mypg/favourites/remove";
	public static final String GET_USERINFO = "mypg/user/info";
	public static final String GET_USER_SETTINGS = "mypg/user/settings";
	public static final String SET_CITY = "mypg/user/location";
	public static final String COMPLETE_PROFILE = "completeprofile";
	public static final String GET_COMMENTS = "mypg/user/comments";
	public static final String INSERT_SEARCH = "mypg/searches/add";
	public static final String GET_SEARCHES = "mypg/searches/get";
	public static final String REMOVE_SEARCH = "mypg/searches/remove";
	public static final String SEARCHEVENT = "searchevent";

	// nomix apis
	public static final String NOMIX_LUCKY_NUMBER = "luckynumber";
	public static final String NOMIX_AFFINITA_COPPIA = "affinita";
	public static final String NOMIX_ONOMASTICO = "onomastico";
	public static final String NOMIX_SIGNIFICATO_NOME = "nomixfinder";
	public static final String NOMIX_ORIGINE_COGNOME = "cognomixfinder";

	public static final String FEATURED_VIDEOS = "featuredvideos";
	public static final String ANTEPRIMA = "anteprima";

	public static final String MEDIA = "media";

	public static final String CONTA_COGNOME = "contacognome";

	public static final String CODICE_FISCALE = "codice-fiscale";
	public static final String SOCIAL_SECURITY_NUMBER = "ssn";
	public static final String AFFINITA_DI_COPPIA = "affinita";
	public static final String ORIGINE_COGNOME = "originecognome";
	public static final String SIGNIFICATO_NOME = "significatonome";
	public static final String NUMERO_FORTUNATO = "luckynumber";

	public static final String SPECIALI = "speciali";
	public static final String RECENSIONI = "recensioni";
	public static final String FOTO = "foto";
	public static final String ERROR = "error";
	public static final String PUBLISH = "publish";
	public static final String NOTIFY = "notify";

	public static final String MAPPA = "mappa";

	/**
	 * Set to "" by the no-argument constructor; equals, hashCode and toString use it directly.
	 */
	private String action;
	/**
	 * The constructors fill the instance they create, while setParams and setHeaders swap in the
	 * caller's own object.
	 */
	private Parameters params;
	private Parameters headers;
	/**
	 * Null until a part is added or setParts is called; null and an empty list are different
	 * states for equals.
	 */
	private ArrayList<Part> parts;
	
	public Request() {
		// An empty action rather than null, so equals, hashCode and mergeAction can use it;
		// mergeAction on it with "search" gives "/search", with a leading slash.
		this("");
	}
	
	public Request(String action) {
		this.action = action;
		this.params = new Parameters();
		this.headers = new Parameters();
	}
	
	public Request(String action, Parameters params) {
		this(action);
		// Entries of the given set are merged into the Parameters made by the one-argument
		// constructor, so the field does not refer to the caller's object.
		this.params.merge(params);
	}
	
	public Request(String action, Parameters params, Parameters headers) {
		this(action, params);
		this.headers.merge(headers);
	}
	
	public Request(String action, Parameters params, Parameters headers, ArrayList<Part> parts) {
		this(action, params, headers);
		// parts must be non-null, since addParts hands it to ArrayList.addAll.
		this.addParts(parts);
	}
	
	public String getAction() {
		return action;
	}
	
	/**
	 * Replaces the whole action, unlike mergeAction, which appends to it.
	 */
	public Request setAction(String action) {
		this.action = action;
		return this;
	}
	
	/**
	 * Appends "/" plus the segment only when Utils.isNotEmpty accepts it, so null or empty input
	 * leaves the action as is; "mypb" merged with "publish" becomes "mypb/publish", the value of
	 * MYPB_PUBLISH.
	 */
	public Request mergeAction(String action) {
		if (Utils.isNotEmpty(action))
			this.action += "/" + action;
		return this;
	}

	public Parameters getParams() {
		return params;
	}

    public String getParam(String key) {
        return params.get(key);
    }

	public String getParam(String key, String def) {
		return params.get(key, def);
	}

	public Request setParams(Parameters params) {
		// Stores the given object itself, so later setParam or removeParam calls on this request
		// also change it for anyone else holding it.
		this.params = params;
		return this;
	}

	public Request setParam(String key, String value) {
		params.set(key, value);
		return this;
	}

	public String removeParam(String key) {
		return params.remove(key);
	}

	public Request renameParam(String key, String nkey) {
		params.rename(key, nkey);
		return this;
	}

	public boolean hasParam(String key) {
		return params.has(key);
	}

	/**
	 * The search-kind checks here are answered by the Parameters object, so they reflect whatever
	 * set setParams last installed.
	 */
	public boolean isWhereSearch() {
		return params.isWhereSearch();
	}

	public boolean isNationalSearch() {
		return params.isNationalSearch();
	}

	public boolean isGPSSearch() {
		return params.isGPSSearch();
	}

	public boolean isGPSOnlySearch() {
		return params.isGPSOnlySearch();
	}

	public boolean isBoundSearch() {
		return params.isBoundSearch();
	}

	public boolean isPolygonSearch() {
		return params.isPolygonSearch();
	}

	public boolean isEmptyWhereSearch() { return params.isEmptyWhereSearch(); }

	public Parameters getHeaders() {
		return headers;
	}

    public String getHeader(String key) {
        return headers.get(key);
    }

	public String getHeader(String key, String def) {
		return headers.get(key, def);
	}

	public Request setHeaders(Parameters headers) {
		// Like setParams, keeps the caller's object, so a later setHeader writes into it.
		this.headers = headers;
		return this;
	}

	public Request setHeader(String key, String value) {
		headers.set(key, value);
		return this;
	}

	public String removeHeader(String key) {
		return headers.remove(key);
	}

	public Request renameHeader(String key, String nkey) {
		headers.rename(key, nkey);
		return this;
	}

	public boolean hasHeader(String key) {
		return headers.has(key);
	}

	/**
	 * May return null when no part was ever added.
	 */
	public ArrayList<Part> getParts() {
		return parts;
	}
	
	public void setParts(ArrayList<Part> parts) {
		// Keeps the given list itself; null clears the parts and makes equals treat them as
		// absent.
		this.parts = parts;
	}
	
	public Request addPart(Part part) {
		// Creates the list on first use, so requests without parts keep parts null.
		if (parts == null) parts = new ArrayList<>();
		parts.add(part);
		return this;
	}
	
	public Request addParts(ArrayList<Part> parts) {
		if (this.parts == null) this.parts = new ArrayList<>();
		// Appends the elements, not the list, so the passed list is not kept; it must not be null.
		this.parts.addAll(parts);
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		// Works for a null argument, since instanceof is then false; parts match only when both
		// are null or both lists are equal, so an empty list and null differ.
		boolean equal = false;
		if (obj instanceof Request) {
			Request request = (Request) obj;
			equal = 
				action.equals(request.action) && 
				params.equals(request.params) &&
				headers.equals(request.headers) &&
				((parts == null && request.parts == null) || (parts != null && parts.equals(request.parts)));
	  }
	  return equal;
	}

	@Override
	public int hashCode() {
		// Combines the same four fields as equals with the 31 multiplier; null parts add 0 while
		// an empty list adds 1 through ArrayList.hashCode, in step with equals.
		int result = action.hashCode();
		result = 31 * result + params.hashCode();
		result = 31 * result + headers.hashCode();
		return 31 * result + (parts == null ? 0 : parts.hashCode());
	}
	
	@Override
	public Request clone() {
		// Builds a new Request instead of calling super.clone, so the copy gets its own params,
		// headers and parts containers; the Part objects are the same references, and a subclass
		// instance comes back as a plain Request.
		Request request = new Request(this.action);
		request.params.merge(params);
		request.headers.merge(headers);
		if (parts != null) request.addParts(parts);
		return request;
	}
	
	public Request merge(Request request) {
		// An empty action on the other request leaves this action unchanged; "search" merged with
		// "pizza" gives "search/pizza".
		mergeAction(request.action);
		this.params.merge(request.params);
		this.headers.merge(request.headers);
		// Null parts on the other request add nothing and do not create this request's list.
		if (request.parts != null) {
			this.addParts(request.parts);
		}
		return this;
	}
	
	@Override
	public String toString() {
		return toString(true);
	}
	
	public String toString(boolean encode) {
		return toString(encode, "&");
	}
	
	public String toString(boolean encode, String sep) {
		// The "?" appears only when params is non-empty, so a "detail" request with no params
		// prints just "detail"; the query text and its encoding come from Parameters.toString.
		return action + (params.isEmpty() ? "" : "?") + params.toString(encode, sep);
	}
	
	public static Request fromUrl(String url) {
		return fromUrl(url, true);
	}
	
	public static Request fromUrl(String url, boolean decode) {
		return fromUrl(url, decode, "&");
	}
	
	public static Request fromUrl(String url, boolean decode, String sep) {
		Request request = new Request();
		// Regex split on a literal "?": only the first two pieces are used, so text after a second
		// "?" is dropped, and "detail?" yields just ["detail"] because split drops trailing empty
		// strings.
		String[] path = url.split("\\?");
		String action = path[0];
		// Removes one leading slash: "/detail" becomes "detail", while "//detail" becomes
		// "/detail".
		request.setAction(action.startsWith("/") ? action.substring(1) : action);
		// Without a query, the empty params from the constructor stay in place; with one, the
		// parsed set replaces them.
		if (path.length > 1) request.setParams(Parameters.fromString(path[1], decode, sep));
		return request;
	}

}
