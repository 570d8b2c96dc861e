/*
 * Holds one detailed listing parsed by Simple XML from a result element, adding contact, address,
 * media, commercial and nested-listing data to what Result already carries. The nested listings
 * (main, merchant, deals, events, branches) are themselves FullResult, so the model is recursive.
 * Most members are plain accessors, and the collection fields start null until an add helper
 * creates them. The has and is methods answer either from an explicit Boolean read from the feed
 * or from whether the matching data is present, with a missing Boolean read as false, and many are
 * published to Gson as computed properties through gson-fire's ExposeMethodResult.
 * updateDerivedFlags ties these checks together: it overwrites isInsertionist and hasDetail and
 * appends to flags, so it belongs after every field is populated.
 */
package it.evrelio.mobile.core.model;

import io.gsonfire.annotations.ExposeMethodResult;

import it.evrelio.mobile.core.model.convert.DateConverter;
import it.evrelio.mobile.core.model.convert.FlagConverter;
import it.evrelio.mobile.core.service.Geo;
import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Every annotated field is optional, so an absent element leaves object fields null and the
 * primitives status and quantity at 0; each accessor and has method below has to cope with those
 * nulls.
 */
@Root(name = "result")
public class FullResult extends Result implements Serializable {

	/**
	 * Fixes the Java serialization identity; changing it makes instances serialized under the
	 * current value fail to deserialize.
	 */
	private static final long serialVersionUID = 5997081856853426509L;

	/**
	 * Read from the type element and only stored and returned; no logic in this class branches on
	 * these values.
	 */
	public enum Type {
		B, P, AO, DO, T, C, E, M, S, F, from, to
	}

	/**
	 * The only reader here is updateDerivedFlags, where any non-null value except f marks the
	 * result as an insertionist.
	 */
	@Deprecated
	public enum Tif {
		f, i, c, u, n, m, t
	}

	/**
	 * Read from the source element and only passed through get and set here.
	 */
	public enum Source {
		pg, pb, ppg, sp, ext, gc, organic
	}
	
	/**
	 * Values that updateDerivedFlags appends to the flags list. It never appends deals, so that
	 * value can only arrive from the feed or through setFlags and addFlag.
	 */
	public enum Flag {
		insertionist, email, mobileapp, freewifi, reservation, booking, movies, deals, estimates
	}

	/**
	 * Filled from the feed, by setButtons, or one at a time by addButton, which creates the list
	 * on first use.
	 */
	@ElementList(required = false)
	private ArrayList<Action> buttons;
	/**
	 * A nested FullResult of the same shape, so XML parsing and Java serialization recurse into
	 * it.
	 */
	@Element(name = "main", required = false)
	private FullResult main;
	@Element(required = false)
	private Tif tif;
	@ElementList(entry = "categories", required = false)
	private ArrayList<String> categories;
	@Element(required = false)
	private Reviews comments;
	@Element(required = false)
	private Gc gc;
	@Element(name = "GcUrl", required = false)
	@Deprecated
	private String gcUrl;
	@Deprecated
	@Element(name = "GcBanner", required = false)
	private String gcBanner;
	@ElementList(required = false)
	private ArrayList<RichCard> urls;
	@Element(required = false)
	private GcTopM gcTopM;
	/**
	 * Raw text consumed by isGc(), which counts any non-empty value as true unless
	 * Utils.parseBoolean reads it as false.
	 */
	@Element(name = "isGc", required = false)
	@Deprecated
	private String isGc;
	@Element(name = "is_gc_light", required = false)
	@Convert(FlagConverter.class)
	private Boolean isGcLight;
	@Element(required = false)
	private Boolean isGcTopM;
	@Element(required = false)
	private Boolean isGcTopMBranch;
	@Element(required = false)
	@Convert(FlagConverter.class)
	@Deprecated
	private Boolean bnf;	
	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean isPriority;
	@Element(name = "is_mypoints", required = false)
	@Convert(FlagConverter.class)
	private Boolean isMypoints;
	@Element(name = "is_mobile_top", required = false)
	@Convert(FlagConverter.class)
	private Boolean isMobileTop;
	@Element(name = "is_insertionist", required = false)
	@Convert(FlagConverter.class)
	private Boolean isInsertionist;
	@Element(name = "is_virtual_office", required = false)
	@Convert(FlagConverter.class)
	private Boolean isVirtualOffice;
	@Element(name = "show_on_map", required = false)
	@Convert(FlagConverter.class)
	private Boolean showOnMap;
	@Element(required = false)
	@Deprecated
	private Integer offset;
	/**
	 * The distance as delivered by the feed; getDistanceFrom computes a separate value from
	 * coordinates and never reads or updates this field.
	 */
	@Element(required = false)
	private Integer distance;
	@Element(required = false)
	private Integer geolevel;
	@Element(required = false)
	private String cc;
	@ElementList(entry = "customerOpenings", required = false)
	private ArrayList<String> customerOpenings;
	@Element(required = false)
	private String city;
	@Element(required = false)
	private String zip;
	@Element(required = false)
	private String province;
	@Element(name = "email_address", required = false)
	private String emailAddress;
	@Deprecated
	@Element(required = false)
	private String comune;
	@Deprecated
	@Element(required = false)
	private String provincia;
	@Element(required = false)
	private String country;
	@Element(required = false)
	private String subname;
	@Element(required = false)
	private String firstname;
	@Element(required = false)
	private String insegna;
	@Element(required = false)
	private String lastname;
	@Element(name = "web_address", required = false)
	private String webAddress;
	@ElementList(required = false)
	private ArrayList<Phone> phones;
	/**
	 * Wrapped list whose entries are keyword elements, unlike clusters below, which is inline and
	 * so reads its entries directly inside result with no wrapper element.
	 */
	@ElementList(entry = "keyword", required = false)
	private ArrayList<Cluster> keywords;
	@ElementList(inline = true, required = false)
	private ArrayList<Cluster> clusters;
	@Element(name = "branch_id", required = false)
	private String branchId;
	@Element(required = false)
	private Cluster payments;
	@Element(required = false)
	private String head;
	@Element(name = "urldetail", required = false)
	private String urlDetail;
	@Element(name = "urldetailmobile", required = false)
	private String urlDetailMobile;
	@Element(required = false)
	private String about;
	/**
	 * Mapped to the abstract element; abstract is a reserved word in Java, so the field cannot
	 * carry that name.
	 */
	@Element(name = "abstract", required = false)
	private String body;
	@Element(required = false)
	private String updated;
	/**
	 * Usually built by setBusinessView(String), which derives its id, url and thumbnail from a
	 * single URL.
	 */
	@Element(name = "business_view", required = false)
	private BusinessView businessView;
	@Element(required = false)
	private String codiceLocalita;
	@Deprecated
	@Element(required = false)
	private RichCard image;
	@Deprecated
	@Element(required = false)
	private String immagine;
	@ElementList(entry = "image", required = false)
	private ArrayList<RichCard> images;
	@Element(required = false)
	private RichCard shop;
	@Element(required = false)
	private String fanpage;
	/**
	 * Only the single-video accessors touch this field; hasVideo() checks hasVideo and the videos
	 * list and ignores it.
	 */
	@Deprecated
	@Element(required = false)
	private Video video;
	@ElementList(required = false)
	private ArrayList<Video> videos;
	@ElementList(required = false)
	private ArrayList<RichCard> photogallery;
	@ElementList(required = false)
	private ArrayList<RichCard> reviewsImages;
	@ElementList(required = false)
	private ArrayList<RichCard> showcase;
	/**
	 * Read together with the showcase list by hasShowcase(), which also suppresses the showcase
	 * for priority results.
	 */
	@Element(name = "has_showcase", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasShowcase;
	@Element(name = "showcase_description", required = false)
	private String showcaseDescription;
	@ElementList(entry = "email", required = false)
	private ArrayList<String> emails;
	@ElementList(entry = "www", required = false)
	private ArrayList<String> wwws;
	@Element(required = false)
	@Deprecated
	private String www;
	/**
	 * The same list is reached through both getSocialNetworks and getSocial and their setters.
	 */
	@ElementList(entry = "url", required = false)
	private ArrayList<SocialNetwork> social;
	@Element(name = "has_email_address", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasEmailAddress;
	@Element(name = "has_web_address", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasWebAddress;
	@Element(name = "has_mobile_site", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasMobileSite;
	@Element(name = "has_contact_site", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasContactSite;
	@Element(required = false)
	private String visualsite;
	@Element(name = "sitomobile", required = false)
	private String mobilesite;
	@Element(name = "has_mobile_app", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasMobileApp;
	@Element(name = "has_pdf", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasPdf;
	@Element(required = false)
	private MobileApp mobileapp;
	@Deprecated
	@Element(name = "logo_iphone", required = false)
	private String logoIphone;
	@Deprecated
	@Element(required = false)
	private String banner;
	@Element(required = false)
	private String number;
	@Element(name = "is_ppg", required = false)
	@Convert(FlagConverter.class)
	private Boolean isPPG;
	@Element(name = "hasdetail", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasDetail;
	@Element(name = "has_images", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasImages;
	@Element(name = "has_video", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasVideo;
	@Element(required = false)
	private String booking;
	@Element(name = "has_booking", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasBooking;
	@Element(required = false)
	private String reservation;
	@Element(name = "has_reservation", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasReservation;
	@Element(name = "has_deals", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasDeals;
	@Element(name = "has_estimates", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasEstimates;
	@Element(name = "has_free_wifi", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasFreeWifi;
	@ElementList(entry = "flag", required = false)
	private ArrayList<Flag> flags;
	@Element(name = "userdetail", required = false)
	private String userDetail;
	@Element(name = "pguserdetail", required = false)
	private String pgUserDetail;
	/**
	 * price and discount combine in getDiscountedPrice, which treats discount as a fraction of
	 * price.
	 */
	@Element(required = false)
	private Float price;
	@Element(required = false)
	private Float discount;
	/**
	 * Fully qualified because the unqualified Date in this class names a different type, used by
	 * the dates list.
	 */
	@Element(required = false)
	@Convert(DateConverter.class)
	private java.util.Date expires;
	@Element(required = false)
	private FullResult merchant;
	@ElementList(required = false)
	private ArrayList<Theater> theaters;
	@ElementList(required = false)
	private ArrayList<Movie> movies;
	/**
	 * Each deal is a nested FullResult; a non-empty list alone makes hasDeals() true.
	 */
	@ElementList(entry = "deal", required = false)
	private ArrayList<FullResult> deals;
	@Element(required = false)
	private Type type;
	@Element(required = false)
	private Source source;
	@ElementList(entry = "pdf", required = false)
	private ArrayList<String> pdfs;
	@Element(required = false)
	private Openings openings;
	@Element(required = false)
	private ListinoPrezzi listinoPrezzi;
	@Element(required = false)
	private Place.Location region;
	@Element(required = false)
	private String toponym;
	@Element(required = false)
	private String civicNumber;
	@Element(required = false)
	private String categorySpammer;
	@Element(name = "is_overplace", required = false)
	@Convert(FlagConverter.class)
	private Boolean isOverplace;
	@Element(required = false)
	private String overplace;
	@Element(required = false)
	private String cdAggregazione;
	@ElementList(required = false)
	private ArrayList<Document> documents;
	@ElementList(required = false)
	private ArrayList<Filter> filters;
	@ElementList(required = false)
	private ArrayList<Filter> serviceFilters;
	/**
	 * This Date is not java.util.Date; hasDates() reports whether the list holds anything, and
	 * that feeds hasDetail.
	 */
	@ElementList(required = false)
	private ArrayList<Date> dates;
	@ElementList(entry = "event", required = false)
	private ArrayList<FullResult> events;
	@ElementList(entry = "branch", required = false)
	private ArrayList<FullResult> branches;
	@Element(required = false)
	@Deprecated
	private String minisito;
	@Element(required = false)
	@Deprecated
	private String bgcolor;
	/**
	 * Carries no XML annotation; hasBranches() ORs it with whether the branches list is non-empty.
	 */
	private Boolean hasBranches;
	/**
	 * Carries no XML annotation; hasDescription() ORs it with whether Result's description text is
	 * non-empty.
	 */
	private Boolean hasDescription;
	/**
	 * The element name is matched literally, so it must keep this exact spelling to bind to the
	 * feed.
	 */
	@Element(name = "pictures_eabled", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasPicturesEnabled;
	@Element(name = "quotes_enabled", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasQuotesEnabled;
	@Element(required = false)
	private String opecId;
	/**
	 * A primitive, so an absent element leaves 0, which cannot be told apart from an explicit 0.
	 */
	@Element(required = false)
	private int status;
	@Element(name = "customer", required = false)
	@Convert(FlagConverter.class)
	private Boolean isCustomer;
	@Element(name = "obscured", required = false)
	@Convert(FlagConverter.class)
	private Boolean isObscured;
	@Element(name = "commentable", required = false)
	@Convert(FlagConverter.class)
	private Boolean isCommentable;
	@Element(name = "allowmails", required = false)
	@Convert(FlagConverter.class)
	private Boolean allowMails;
	@Element(required = false)
	private String detailLogo;
	/**
	 * Boxed, so FlagConverter's Boolean fits them; their getters read an absent flag as false.
	 */
	@Element(name = "has_virtualtour", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasVirtualTour;
	@Element(name = "has_fbfanpage", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasFbFanPage;
	@Element(name = "has_ecommerce", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasEcommerce;
	@Element(name = "has_www", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasWww;
	@Element(name = "has_iol", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasIol;
	/**
	 * A primitive with no Element annotation; hasVisualSite() does not read it and checks the
	 * visualsite text instead, so this value is reached only through isHasVisualSite.
	 */
	@Convert(FlagConverter.class)
	private boolean hasVisualSite;
	@Element(required = false)
	private String featuredMobileTopUrl;
	/**
	 * Label constants of this enum return display text from toString, while plain constants return
	 * their own names.
	 */
	@Element(required = false)
	private MobileTopUrlType mobileTopUrlType;
	@Element(required = false)
	private String mobileTopUrlLabel;

	public ArrayList<Action> getButtons() {
		return buttons;
	}

	public void setButtons(ArrayList<Action> buttons) {
		this.buttons = buttons;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * A primitive like status, so it reads 0 when the feed omits it.
	 */
	@Element(required = false)
	private int quantity;
	@Element(required = false)
	private Action customerSite;

	public Action getCustomerSite() {
		return customerSite;
	}

	/**
	 * A null argument leaves the current customerSite unchanged instead of clearing it. Otherwise
	 * a clone is stored so later changes to the caller's Action do not reach this result, and if
	 * cloning is refused an empty Action is stored in its place.
	 */
	public void setCustomerSite(Action customerSite) {
		if (customerSite != null) {
			try {
				this.customerSite = (Action) customerSite.clone();
			} catch (CloneNotSupportedException e) {
				this.customerSite = new Action();
			}
		}
	}

	public ListinoPrezzi getListinoPrezzi() {
		return listinoPrezzi;
	}

	public void setListinoPrezzi(ListinoPrezzi listinoPrezzi) {
		this.listinoPrezzi = listinoPrezzi;
	}

	public String getCodiceLocalita() {
		return codiceLocalita;
	}

	public void setCodiceLocalita(String codiceLocalita) {
		this.codiceLocalita = codiceLocalita;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCategorySpammer() {
		return categorySpammer;
	}

	public void setCategorySpammer(String categorySpammer) {
		this.categorySpammer = categorySpammer;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public Boolean getIsOverplace() {
		return isOverplace;
	}

	public void setIsOverplace(Boolean isOverplace) {
		this.isOverplace = isOverplace;
	}

	public String getOverplace() {
		return overplace;
	}

	public void setOverplace(String overplace) {
		this.overplace = overplace;
	}

	public String getCdAggregazione() {
		return cdAggregazione;
	}

	public void setCdAggregazione(String cdAggregazione) {
		this.cdAggregazione = cdAggregazione;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getSubname() {
		return subname;
	}

	public void setSubname(String subname) {
		this.subname = subname;
	}

	@Deprecated
	public String getInsegna() {
		return insegna;
	}

	@Deprecated
	public void setInsegna(String insegna) {
		this.insegna = insegna;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public ArrayList<String> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<String> categories) {
		this.categories = categories;
	}

	public GcTopM getGcTopM() {
		return gcTopM;
	}

	public void setGcTopM(GcTopM gcTopM) {
		this.gcTopM = gcTopM;
	}

	/**
	 * Creates the list on first use, so categories stays null, rather than empty, until something
	 * is added.
	 */
	public void addCategory(String category) {
		if (categories == null) {
			categories = new ArrayList<String>();
		}
		categories.add(category);
	}

	/**
	 * Overrides Result's check and reads a missing isPriority as false; hasShowcase() depends on
	 * this to hide showcases for priority results.
	 */
	@Override
	public boolean isPriority() {
		return isPriority == null ? false : isPriority;
	}
	
	/**
	 * Returns the raw Boolean, which may be null when the feed omitted the element, unlike
	 * isPriority().
	 */
	@Deprecated
	public Boolean getIsPriority() {
		return isPriority;
	}

	public void setIsPriority(Boolean isPriority) {
		this.isPriority = isPriority;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Gc getGc() {
		return gc;
	}

	public void setGc(Gc gc) {
		this.gc = gc;
	}

	@Deprecated
	public String getGcBanner() {
		return gcBanner;
	}

	@Deprecated
	public void setGcBanner(String gcBanner) {
		this.gcBanner = gcBanner;
	}

	@Deprecated
	public String getGcUrl() {
		return gcUrl;
	}

	@Deprecated
	public void setGcUrl(String gcUrl) {
		this.gcUrl = gcUrl;
	}

	public ArrayList<RichCard> getUrls() {
		return urls;
	}

	public void setUrls(ArrayList<RichCard> urls) {
		this.urls = urls;
	}

	/**
	 * Like the other add helpers, allocates the list lazily and accepts duplicates and nulls
	 * without a check.
	 */
	public void addUrl(RichCard url) {
		if (urls == null) {
			urls = new ArrayList<RichCard>();
		}
		urls.add(url);
	}

	/**
	 * Exposed to Gson as isGc. It is true when a Gc object is present, or when the raw isGc text
	 * is non-empty and Utils.parseBoolean returns true or null, and then only if the result is
	 * neither gc light nor mypoints. For example, a present gc with isGcLight true gives false,
	 * and a null gc with isGc text that parses to false also gives false.
	 */
	@ExposeMethodResult("isGc")
	public boolean isGc() {
		Boolean v = Utils.parseBoolean(isGc);
		return ((getGc() != null) || (Utils.isNotEmpty(isGc) && (v == null || v.booleanValue()))) && !isGcLight() && !isMypoints();
	}

	@Deprecated
	public String getIsGc() {
		return isGc;
	}

	@Deprecated
	public void setIsGc(String isGc) {
		this.isGc = isGc;
	}

	@Deprecated
	public Boolean getBnf() {
		return bnf;
	}

	@Deprecated
	public void setBnf(Boolean bnf) {
		this.bnf = bnf;
	}

	/**
	 * Unwraps the optional flag with null read as false; isGc() calls this and isMypoints() to
	 * exclude those two kinds.
	 */
	public boolean isGcLight() {
		return isGcLight == null ? false : isGcLight;
	}

	@Deprecated
	public Boolean getIsGcLight() {
		return isGcLight;
	}

	public void setIsGcLight(Boolean isGcLight) {
		this.isGcLight = isGcLight;
	}

	public boolean isMypoints() {
		return isMypoints == null ? false : isMypoints;
	}

	@Deprecated
	public Boolean getIsMypoints() {
		return isMypoints;
	}

	public void setIsMypoints(Boolean isMypoints) {
		this.isMypoints = isMypoints;
	}

	public boolean isMobileTop() {
		return isMobileTop == null ? false : isMobileTop;
	}

	@Deprecated
	public Boolean getIsMobileTop() {
		return isMobileTop;
	}

	public void setIsMobileTop(Boolean isMobileTop) {
		this.isMobileTop = isMobileTop;
	}

	public boolean isInsertionist() {
		return isInsertionist == null ? false : isInsertionist;
	}

	@Deprecated
	public Boolean getIsInsertionist() {
		return isInsertionist;
	}

	public void setIsInsertionist(Boolean isInsertionist) {
		this.isInsertionist = isInsertionist;
	}

	public boolean isVirtualOffice() {
		return isVirtualOffice == null ? false : isVirtualOffice;
	}

	@Deprecated
	public Boolean getIsVirtualOffice() {
		return isVirtualOffice;
	}

	public void setIsVirtualOffice(Boolean isVirtualOffice) {
		this.isVirtualOffice = isVirtualOffice;
	}

	/**
	 * Null reads as false, so a result is kept off the map unless the feed sets show_on_map.
	 */
	public boolean showOnMap() {
		return showOnMap == null ? false : showOnMap.booleanValue();
	}

	@Deprecated
	public Boolean getShowOnMap() {
		return showOnMap;
	}

	public void setShowOnMap(Boolean showOnMap) {
		this.showOnMap = showOnMap;
	}

	@Deprecated
	public Tif getTif() {
		return tif;
	}

	@Deprecated
	public void setTif(Tif tif) {
		this.tif = tif;
	}

	/**
	 * Null-safe read; a true value alone makes hasDetail true in updateDerivedFlags.
	 */
	public boolean isPPG() {
		return isPPG != null && isPPG;
	}

	@Deprecated
	public Boolean getIsPPG() {
		return isPPG;
	}

	public void setIsPPG(Boolean isPPG) {
		this.isPPG = isPPG;
	}

	public boolean hasDetail() {
		return hasDetail != null && hasDetail;
	}

	@Deprecated
	public Boolean getHasDetail() {
		return hasDetail;
	}

	public void setHasDetail(Boolean hasDetail) {
		this.hasDetail = hasDetail;
	}

	/**
	 * Must run after all fields are set, because every step reads the current data. Each call
	 * overwrites isInsertionist and hasDetail and appends to flags without checking for entries
	 * already there, so a second call adds duplicate flags that the trimming below does not fully
	 * remove.
	 */
	public void updateDerivedFlags() {
		// Any parsed is_insertionist value is replaced here: a null tif or Tif.f gives false, and
		// every other Tif value gives true.
		isInsertionist = tif == Tif.i || tif == Tif.c || tif == Tif.u || tif == Tif.n || tif == Tif.t || tif == Tif.m;
		// Overwrites any parsed hasdetail value with the OR of the content checks. For example, a
		// result whose only data is a non-empty emails list still gets hasDetail true.
		hasDetail = hasInfo() ||
				    hasEmailAddress() ||
				    hasWeb() ||
				    hasMedia() ||
				    hasBooking() ||
				    hasReservation() ||
				    hasDeals() ||
				    hasEstimates() ||
				    hasFreeWifi() ||
				    hasBusinessView() ||
				    hasDates() ||
				    hasComments() ||
				    hasEvents() ||
				    isPPG();
		// Appends in a fixed order; the trimming below removes by value, so this order does not
		// affect which flags survive.
		if (isInsertionist()) {
			addFlag(Flag.insertionist);
		}
		if (hasEmailAddress()) {
			addFlag(Flag.email);
		}
		if (hasMobileApp()) {
			addFlag(Flag.mobileapp);
		}
		if (hasFreeWifi()) {
			addFlag(Flag.freewifi);
		}
		if (hasReservation()) {
			addFlag(Flag.reservation);
		}
		if (hasBooking()) {
			addFlag(Flag.booking);
		}
		if (hasMovies()) {
			addFlag(Flag.movies);
		}
		if (hasEstimates()) {
			addFlag(Flag.estimates);
		}
		// trim lower-priority flags when too many are set
		if (flagsSize() > 1 && hasFlag(Flag.insertionist)) {
			removeFlag(Flag.insertionist);
		}
		// The limit of four is checked again after each removal. For example, flags insertionist,
		// email, mobileapp, reservation, booking, estimates (6) become 5 without insertionist,
		// then 4 without booking, so email stays.
		if (flagsSize() > 4 && hasFlag(Flag.booking)) {
			removeFlag(Flag.booking);
		}
		// Runs only if the list still holds more than four entries after booking was dropped or
		// was never present.
		if (flagsSize() > 4 && hasFlag(Flag.email)) {
			removeFlag(Flag.email);
		}
	}

	/**
	 * Exposed to Gson as hasInfo and true when any of description, clusters, events or branches is
	 * present.
	 */
	@ExposeMethodResult("hasInfo")
	public boolean hasInfo() {
		return hasDescription() || hasClusters() || hasEvents() || hasBranches();
	}

	/**
	 * description is a field inherited from Result; either the explicit flag or non-empty text is
	 * enough.
	 */
	public boolean hasDescription() {
		return (hasDescription != null && hasDescription) || Utils.isNotEmpty(description);
	}

	@Deprecated
	public Boolean getHasDescription() {
		return hasDescription;
	}

	public void setHasDescription(Boolean hasDescription) {
		this.hasDescription = hasDescription;
	}

	public Openings getOpenings() {
		return openings;
	}

	public void setOpenings(Openings openings) {
		this.openings = openings;
	}

	/**
	 * Exposed to Gson but not used in hasInfo or hasDetail, so keywords alone do not make a result
	 * detailed.
	 */
	@ExposeMethodResult("hasKeywords")
	public boolean hasKeywords() {
		return Utils.isNotEmpty(keywords);
	}

	@ExposeMethodResult("hasClusters")
	public boolean hasClusters() {
		return Utils.isNotEmpty(clusters);
	}

	@ExposeMethodResult("hasEvents")
	public boolean hasEvents() {
		return Utils.isNotEmpty(events);
	}

	/**
	 * True from the explicit flag even with no branches loaded, so callers that iterate
	 * getBranches() still need a null check.
	 */
	@ExposeMethodResult("hasBranches")
	public boolean hasBranches() {
		return (hasBranches != null && hasBranches) || Utils.isNotEmpty(branches);
	}

	@Deprecated
	public Boolean getHasBranches() {
		return hasBranches;
	}

	public void setHasBranches(Boolean hasBranches) {
		this.hasBranches = hasBranches;
	}

	/**
	 * A non-null showcase counts even when it is empty. The whole answer becomes false for
	 * priority results regardless of flag or list.
	 */
	@ExposeMethodResult("hasShowcase")
	public boolean hasShowcase() {
		return ((hasShowcase != null && hasShowcase) || (showcase != null)) && !isPriority();
	}

	public Boolean getHasShowcase() {
		return hasShowcase;
	}

	public void setHasShowcase(Boolean hasShowcase) {
		this.hasShowcase = hasShowcase;
	}

	/**
	 * Exposed under the name hasEmail. It checks the flag and the emails list only; the single
	 * emailAddress text is not consulted.
	 */
	@ExposeMethodResult("hasEmail")
	public boolean hasEmailAddress() {
		return (hasEmailAddress != null && hasEmailAddress) || Utils.isNotEmpty(emails);
	}

	@Deprecated
	public Boolean getHasEmailAddress() {
		return hasEmailAddress;
	}

	public void setHasEmailAddress(Boolean hasEmailAddress) {
		this.hasEmailAddress = hasEmailAddress;
	}

	/**
	 * OR of the four site checks; each one is true from its own flag or data, so any one of them
	 * marks the result as having web content.
	 */
	@ExposeMethodResult("hasWeb")
	public boolean hasWeb() {
		return hasWebAddress() || hasMobileSite() || hasVisualSite() || hasContactSite();
	}

	/**
	 * Checks the flag and the wwws list; neither webAddress nor the deprecated www text is
	 * consulted.
	 */
	@ExposeMethodResult("hasWebAddress")
	public boolean hasWebAddress() {
		return (hasWebAddress != null && hasWebAddress) || Utils.isNotEmpty(wwws);
	}

	public Boolean getHasWebAddress() {
		return hasWebAddress;
	}

	public void setHasWebAddress(Boolean hasWebAddress) {
		this.hasWebAddress = hasWebAddress;
	}

	public boolean hasMobileSite() {
		return (hasMobileSite != null && hasMobileSite) || Utils.isNotEmpty(mobilesite);
	}

	public Boolean getHasMobileSite() {
		return hasMobileSite;
	}

	public void setHasMobileSite(Boolean hasMobileSite) {
		this.hasMobileSite = hasMobileSite;
	}

	/**
	 * Reads the visualsite text only; the hasVisualSite field plays no part.
	 */
	public boolean hasVisualSite() {
		return Utils.isNotEmpty(visualsite);
	}

	public boolean hasContactSite() {
		return hasContactSite!=null && hasContactSite;
	}
	
	public Boolean getHasContactSite() {
		return hasContactSite;
	}
	
	public void setHasContactSite(Boolean hasContactSite){
		this.hasContactSite = hasContactSite;
	}
	
	/**
	 * Passes the MobileApp object itself to Utils.isNotEmpty alongside the explicit flag.
	 */
	@ExposeMethodResult("hasMobileApp")
	public boolean hasMobileApp() {
		return (hasMobileApp != null && hasMobileApp) || Utils.isNotEmpty(mobileapp);
	}

	public Boolean getHasMobileApp() {
		return hasMobileApp;
	}

	public void setHasMobileApp(Boolean hasMobileApp) {
		this.hasMobileApp = hasMobileApp;
	}

	/**
	 * Not part of hasDetail or of the flags built by updateDerivedFlags.
	 */
	public boolean hasPdf() {
		return (hasPdf != null && hasPdf) || Utils.isNotEmpty(pdfs);
	}

	public Boolean getHasPdf() {
		return hasPdf;
	}

	public void setHasPdf(Boolean hasPdf) {
		this.hasPdf = hasPdf;
	}

	@ExposeMethodResult("hasMedia")
	public boolean hasMedia() {
		return hasVideo() || hasImages();
	}

	/**
	 * Any image source counts, including the logo inherited from Result, legacy image and
	 * immagine, and a business view. A result with only a business view therefore reports images
	 * and media as well.
	 */
	@ExposeMethodResult("hasImages")
	public boolean hasImages() {
		return ((hasImages != null && hasImages) ||
				Utils.isNotEmpty(logo) ||
				Utils.isNotEmpty(images) ||
				hasBusinessView() ||
				Utils.isNotEmpty(photogallery) ||
				image != null ||
				Utils.isNotEmpty(immagine) ||
				Utils.isNotEmpty(reviewsImages));
	}

	@Deprecated
	public Boolean getHasImages() {
		return hasImages;
	}

	public void setHasImages(Boolean hasImages) {
		this.hasImages = hasImages;
	}

	@ExposeMethodResult("hasVideo")
	public boolean hasVideo() {
		return (hasVideo != null && hasVideo) || Utils.isNotEmpty(videos);
	}

	@Deprecated
	public Boolean getHasVideo() {
		return hasVideo;
	}

	public void setHasVideo(Boolean hasVideo) {
		this.hasVideo = hasVideo;
	}

	@ExposeMethodResult("hasBooking")
	public boolean hasBooking() {
		return (hasBooking != null && hasBooking) || Utils.isNotEmpty(booking);
	}

	@Deprecated
	public Boolean getHasBooking() {
		return hasBooking;
	}

	public void setHasBooking(Boolean hasBooking) {
		this.hasBooking = hasBooking;
	}

	@ExposeMethodResult("hasReservation")
	public boolean hasReservation() {
		return (hasReservation != null && hasReservation) || Utils.isNotEmpty(reservation);
	}

	@Deprecated
	public Boolean getHasReservation() {
		return hasReservation;
	}

	public void setHasReservation(Boolean hasReservation) {
		this.hasReservation = hasReservation;
	}

	@ExposeMethodResult("hasDeals")
	public boolean hasDeals() {
		return (hasDeals != null && hasDeals) || Utils.isNotEmpty(deals);
	}

	@Deprecated
	public Boolean getHasDeals() {
		return hasDeals;
	}

	public void setHasDeals(Boolean hasDeals) {
		this.hasDeals = hasDeals;
	}

	/**
	 * Unlike most checks, only the explicit flag counts, because this class keeps no estimates
	 * data.
	 */
	@ExposeMethodResult("hasEstimates")
	public boolean hasEstimates() {
		return (hasEstimates != null && hasEstimates);
	}

	@Deprecated
	public Boolean getHasEstimates() {
		return hasEstimates;
	}

	public void setHasEstimates(Boolean hasEstimates) {
		this.hasEstimates = hasEstimates;
	}

	/**
	 * Also flag-only; there is no wifi data to inspect.
	 */
	@ExposeMethodResult("hasFreeWifi")
	public boolean hasFreeWifi() {
		return hasFreeWifi != null && hasFreeWifi;
	}
	
	@Deprecated
	public Boolean getHasFreeWifi() {
		return hasFreeWifi;
	}

	public void setHasFreeWifi(Boolean hasFreeWifi) {
		this.hasFreeWifi = hasFreeWifi;
	}

	@ExposeMethodResult("hasBusinessView")
	public boolean hasBusinessView() {
		return businessView != null;
	}

	/**
	 * Answers from the events list; the movies and theaters lists are not consulted, so
	 * updateDerivedFlags adds the movies flag whenever events are present.
	 */
	@ExposeMethodResult("hasMovies")
	public boolean hasMovies() {
		return hasEvents();
	}

	public ArrayList<RichCard> getImages() {
		return images;
	}

	public void setImages(ArrayList<RichCard> images) {
		this.images = images;
	}

	public ArrayList<Flag> getFlags() {
		return flags;
	}

	public void setFlags(ArrayList<Flag> flags) {
		this.flags = flags;
	}

	/**
	 * Performs no duplicate check, so repeated calls store the flag more than once.
	 */
	public void addFlag(Flag flag) {
		if (flags == null) {
			flags = new ArrayList<FullResult.Flag>();
		}
		flags.add(flag);
	}

	/**
	 * ArrayList.remove removes only the first matching entry. The list is set back to null once it
	 * is empty, so an empty flags list is never left behind.
	 */
	public void removeFlag(Flag flag) {
		if (flags == null) {
			flags = new ArrayList<FullResult.Flag>();
		}
		flags.remove(flag);
		if (flagsSize() == 0) {
			flags = null;
		}
	}

	/**
	 * When flags is null this leaves an empty list behind, so getFlags() may afterwards return an
	 * empty list where it returned null before.
	 */
	public boolean hasFlag(Flag flag) {
		if (flags == null) {
			flags = new ArrayList<FullResult.Flag>();
		}
		return flags.contains(flag);
	}

	/**
	 * Treats a null list as size 0 without allocating one, so the trimming tests in
	 * updateDerivedFlags leave flags untouched.
	 */
	public int flagsSize() {
		return flags == null ? 0 : flags.size();
	}

	public String getUserDetail() {
		return userDetail;
	}

	public void setUserDetail(String userDetail) {
		this.userDetail = userDetail;
	}

	public String getPgUserDetail() {
		return pgUserDetail;
	}

	public void setPgUserDetail(String pgUserDetail) {
		this.pgUserDetail = pgUserDetail;
	}

	public String getUrlDetail() {
		return urlDetail;
	}

	public void setUrlDetail(String urlDetail) {
		this.urlDetail = urlDetail;
	}

	public String getUrlDetailMobile() {
		return urlDetailMobile;
	}

	public void setUrlDetailMobile(String urlDetailMobile) {
		this.urlDetailMobile = urlDetailMobile;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	@Deprecated
	public String getLogoIphone() {
		return logoIphone;
	}

	@Deprecated
	public void setLogoIphone(String logoIphone) {
		this.logoIphone = logoIphone;
	}

	@Deprecated
	public String getBanner() {
		return banner;
	}

	@Deprecated
	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public Place.Location getRegion() {
		return region;
	}

	public void setRegion(Place.Location region) {
		this.region = region;
	}

	/**
	 * Convenience overload that wraps the text in a new Place.Location and replaces any previous
	 * region.
	 */
	public void setRegion(String region) {
		this.region = new Place.Location(region);
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getToponym() {
		return toponym;
	}

	public void setToponym(String toponym) {
		this.toponym = toponym;
	}

	public String getCivicNumber() {
		return civicNumber;
	}

	public void setCivicNumber(String civicNumber) {
		this.civicNumber = civicNumber;
	}

	@Deprecated
	public Integer getOffset() {
		return offset;
	}

	@Deprecated
	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public Integer getDistance() {
		return distance;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public Integer getGeolevel() {
		return geolevel;
	}

	public void setGeolevel(Integer geolevel) {
		this.geolevel = geolevel;
	}

	public ArrayList<Phone> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<Phone> phones) {
		this.phones = phones;
	}

	public void addPhone(Phone phone) {
		if (phones == null) {
			phones = new ArrayList<Phone>();
		}
		phones.add(phone);
	}

	public ArrayList<Cluster> getKeywords() {
		return keywords;
	}

	public void setKeywords(ArrayList<Cluster> keywords) {
		this.keywords = keywords;
	}

	public void addKeyword(Cluster keyword) {
		if (keywords == null) {
			keywords = new ArrayList<Cluster>();
		}
		keywords.add(keyword);
	}

	/**
	 * Uses ArrayList positional insert, so the index must lie between 0 and the current size; on a
	 * freshly created list only 0 is accepted, and anything else throws IndexOutOfBoundsException.
	 */
	public void addKeyword(int index, Cluster keyword) {
		if (keywords == null) {
			keywords = new ArrayList<Cluster>();
		}
		keywords.add(index, keyword);
	}

	public ArrayList<Cluster> getClusters() {
		return clusters;
	}

	public void setClusters(ArrayList<Cluster> clusters) {
		this.clusters = clusters;
	}

	public void addCluster(Cluster cluster) {
		if (clusters == null) {
			clusters = new ArrayList<Cluster>();
		}
		clusters.add(cluster);
	}

	/**
	 * Same index rule as addKeyword(int, Cluster); the inline clusters list keeps insertion order
	 * when read by hasClusters and Gson.
	 */
	public void addCluster(int index, Cluster cluster) {
		if (clusters == null) {
			clusters = new ArrayList<Cluster>();
		}
		clusters.add(index, cluster);
	}

	public Cluster getPayments() {
		return payments;
	}

	public void setPayments(Cluster payments) {
		this.payments = payments;
	}

	public ArrayList<FullResult> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<FullResult> events) {
		this.events = events;
	}

	public void addEvent(FullResult event) {
		if (events == null) {
			events = new ArrayList<FullResult>();
		}
		events.add(event);
	}

	public void addImage(RichCard image) {
		if (images == null) {
			images = new ArrayList<RichCard>();
		}
		images.add(image);
	}

	public ArrayList<RichCard> getPhotogallery() {
		return photogallery;
	}

	public void setPhotogallery(ArrayList<RichCard> photogallery) {
		this.photogallery = photogallery;
	}

	public void addToPhotogallery(RichCard image) {
		if (photogallery == null) {
			photogallery = new ArrayList<RichCard>();
		}
		photogallery.add(image);
	}

	public ArrayList<RichCard> getReviewsImages() {
		return reviewsImages;
	}

	public void setReviewsImages(ArrayList<RichCard> reviewsImages) {
		this.reviewsImages = reviewsImages;
	}
	
	public void addToReviewsImages(RichCard image) {
		if (reviewsImages == null) {
			reviewsImages = new ArrayList<RichCard>();
		}
		reviewsImages.add(image);
	}

	public String getShowcaseDescription() {
		return showcaseDescription;
	}

	public void setShowcaseDescription(String showcaseDescription) {
		this.showcaseDescription = showcaseDescription;
	}

	public ArrayList<RichCard> getShowcase() {
		return showcase;
	}

	public void setShowcase(ArrayList<RichCard> showcase) {
		this.showcase = showcase;
	}

	public void addToShowcase(RichCard image) {
		if (showcase == null) {
			showcase = new ArrayList<RichCard>();
		}
		showcase.add(image);
	}

	public ArrayList<Video> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<Video> videos) {
		this.videos = videos;
	}

	public void addVideo(Video video) {
		if (videos == null) {
			videos = new ArrayList<Video>();
		}
		videos.add(video);
	}

	public ArrayList<String> getEmails() {
		return emails;
	}

	public void setEmails(ArrayList<String> emails) {
		this.emails = emails;
	}

	public void addEmail(String email) {
		if (emails == null) {
			emails = new ArrayList<String>();
		}
		emails.add(email);
	}

	public ArrayList<String> getWwws() {
		return wwws;
	}

	public void setWwws(ArrayList<String> wwws) {
		this.wwws = wwws;
	}

	public void addWww(String www) {
		if (wwws == null) {
			wwws = new ArrayList<String>();
		}
		wwws.add(www);
	}

	public ArrayList<SocialNetwork> getSocialNetworks() {
		return social;
	}

	public void setSocialNetworks(ArrayList<SocialNetwork> social) {
		this.social = social;
	}

	public void addSocialNetwork(SocialNetwork socialNetwork) {
		if (social == null) {
			social = new ArrayList<SocialNetwork>();
		}
		social.add(socialNetwork);
	}

	/**
	 * Builds the SocialNetwork from the two values and then takes the same lazy-creating path as
	 * the single-argument overload.
	 */
	public void addSocialNetwork(SocialNetwork.Type type, String url) {
		SocialNetwork socialNetwork = new SocialNetwork();
		socialNetwork.setType(type);
		socialNetwork.setUrl(url);
		addSocialNetwork(socialNetwork);
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getWebAddress() {
		return webAddress;
	}

	public void setWebAddress(String webAddress) {
		this.webAddress = webAddress;
	}

	public String getVisualsite() {
		return visualsite;
	}

	public void setVisualsite(String site) {
		this.visualsite = site;
	}

	public String getMobilesite() {
		return mobilesite;
	}

	public void setMobilesite(String sitoMobile) {
		this.mobilesite = sitoMobile;
	}

	public RichCard getShop() {
		return shop;
	}

	public void setShop(RichCard shop) {
		this.shop = shop;
	}

	public MobileApp getMobileapp() {
		return mobileapp;
	}

	public void setMobileapp(MobileApp mobileApp) {
		this.mobileapp = mobileApp;
	}

	public String getBooking() {
		return booking;
	}

	public void setBooking(String booking) {
		this.booking = booking;
	}

	public String getReservation() {
		return reservation;
	}

	public void setReservation(String reservation) {
		this.reservation = reservation;
	}

	public String getFanpage() {
		return fanpage;
	}

	public void setFanpage(String fanpage) {
		this.fanpage = fanpage;
	}

	public BusinessView getBusinessView() {
		return businessView;
	}

	/**
	 * A null URL leaves any existing business view untouched. Otherwise a new BusinessView
	 * replaces the old one, and its url, id and thumbnail all come from this one string.
	 */
	public void setBusinessView(String url) {
		if (url != null) {
			businessView = new BusinessView();
			String id;
			// The prefix test is exact and case-sensitive, so any other form of URL falls to the
			// query-parameter branch.
			if (url.startsWith("https://www.google.com/maps/embed")) {
				// embed URLs carry the panorama id at a fixed position
				id = url.substring(82, 104);
				// The stored url is rewritten into the maps form built from the id, not the embed
				// URL that was passed in.
				url = "https://maps.google.com/maps?layer=c&panoid=" + id;
			} else {
				// Reads the panoid query parameter through Request.fromUrl.
				id = Request.fromUrl(url).getParam("panoid");
			}
			businessView.setUrl(url);
			businessView.setId(id);
			// The thumbnail URL is built from the id alone; should id be null, string
			// concatenation places the text null in it.
			businessView.setThumb("http://maps.googleapis.com/maps/api/streetview?size=320x110&pano=" + id);
		}
	}

	@Deprecated
	public void setBusinessView(BusinessView businessView) {
		this.businessView = businessView;
	}

	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public Float getDiscount() {
		return discount;
	}

	public void setDiscount(Float discount) {
		this.discount = discount;
	}

	/**
	 * Returns null when price is missing; a missing discount returns the price unchanged. For
	 * example, price 20 and discount 0.25 give 20 minus 5, so 15.
	 */
	public Float getDiscountedPrice() {
		Float value = null;
		if (price != null) {
			value = price;
			if (discount != null) {
				value -= price * discount;
			}
		}
		return value;
	}

	public java.util.Date getExpires() {
		return expires;
	}

	public void setExpires(java.util.Date expires) {
		this.expires = expires;
	}

	public boolean hasMerchant() {
		return merchant != null;
	}

	public FullResult getMerchant() {
		return merchant;
	}

	public void setMerchant(FullResult merchant) {
		this.merchant = merchant;
	}

	public ArrayList<Theater> getTheaters() {
		return theaters;
	}

	public void setTheaters(ArrayList<Theater> theaters) {
		this.theaters = theaters;
	}

	public void addTheater(Theater theater) {
		if (theaters == null) {
			theaters = new ArrayList<Theater>();
		}
		theaters.add(theater);
	}

	public void addTheater(int index, Theater theater) {
		if (theaters == null) {
			theaters = new ArrayList<Theater>();
		}
		theaters.add(index, theater);
	}

	public ArrayList<Movie> getMovies() {
		return movies;
	}

	public void setMovies(ArrayList<Movie> movies) {
		this.movies = movies;
	}

	public void addMovie(Movie movie) {
		if (movies == null) {
			movies = new ArrayList<Movie>();
		}
		movies.add(movie);
	}

	public void addMovie(int index, Movie movie) {
		if (movies == null) {
			movies = new ArrayList<Movie>();
		}
		movies.add(index, movie);
	}

	/**
	 * True when a Reviews object exists and its access is anything but none, even if it holds no
	 * comments yet.
	 */
	public boolean featuresComments() {
		return comments != null && comments.getAccess() != Reviews.Access.none;
	}

	/**
	 * Adds the requirement that the total is above 0; only this stricter check feeds hasDetail.
	 */
	public boolean hasComments() {
		return featuresComments() && comments.getTotal() > 0;
	}

	public Reviews getComments() {
		return comments;
	}

	public void setComments(Reviews comments) {
		this.comments = comments;
	}

	public ArrayList<Document> getDocuments() {
		return documents;
	}

	public void setDocuments(ArrayList<Document> documents) {
		this.documents = documents;
	}

	public void addDocument(Document document) {
		if (documents == null) {
			documents = new ArrayList<Document>();
		}
		documents.add(document);
	}

	public void addDocument(int index, Document document) {
		if (documents == null) {
			documents = new ArrayList<Document>();
		}
		documents.add(index, document);
	}

	public boolean hasDates() {
		return Utils.isNotEmpty(dates);
	}

	public ArrayList<Date> getDates() {
		return dates;
	}

	public void setDates(ArrayList<Date> dates) {
		this.dates = dates;
	}

	public void addDate(Date date) {
		if (dates == null) {
			dates = new ArrayList<Date>();
		}
		dates.add(date);
	}

	public ArrayList<Filter> getFilters() {
		return filters;
	}

	public void setFilters(ArrayList<Filter> filters) {
		this.filters = filters;
	}

	public void addFilter(Filter filter) {
		if (filters == null) {
			filters = new ArrayList<Filter>();
		}
		filters.add(filter);
	}

	public ArrayList<Filter> getServiceFilters() {
		return serviceFilters;
	}

	public void setServiceFilters(ArrayList<Filter> serviceFilters) {
		this.serviceFilters = serviceFilters;
	}

	public void addServiceFilter(Filter filter) {
		if (serviceFilters == null) {
			serviceFilters = new ArrayList<Filter>();
		}
		serviceFilters.add(filter);
	}

	public ArrayList<FullResult> getBranches() {
		return branches;
	}

	public void setBranches(ArrayList<FullResult> branches) {
		this.branches = branches;
	}

	public void addBranch(FullResult branch) {
		if (branches == null) {
			branches = new ArrayList<FullResult>();
		}
		branches.add(branch);
	}

	public ArrayList<FullResult> getDeals() {
		return deals;
	}

	public void setDeals(ArrayList<FullResult> deals) {
		this.deals = deals;
	}

	public void addDeal(FullResult deal) {
		if (deals == null) {
			deals = new ArrayList<FullResult>();
		}
		deals.add(deal);
	}

	public FullResult getMain() {
		return main;
	}

	public void setMain(FullResult main) {
		this.main = main;
	}

	public ArrayList<String> getPdfs() {
		return pdfs;
	}

	public void setPdfs(ArrayList<String> pdfs) {
		this.pdfs = pdfs;
	}

	public void addPdf(String pdf) {
		if (pdfs == null) {
			pdfs = new ArrayList<String>();
		}
		pdfs.add(pdf);
	}

	@Deprecated
	public String getMinisito() {
		return minisito;
	}

	@Deprecated
	public void setMinisito(String minisito) {
		this.minisito = minisito;
	}

	@Deprecated
	public String getBgcolor() {
		return bgcolor;
	}

	@Deprecated
	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	@Deprecated
	public String getComune() {
		return comune;
	}

	@Deprecated
	public void setComune(String comune) {
		this.comune = comune;
	}

	@Deprecated
	public String getProvincia() {
		return provincia;
	}

	@Deprecated
	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	@Deprecated
	public String getWww() {
		return www;
	}

	@Deprecated
	public void setWww(String www) {
		this.www = www;
	}

	@Deprecated
	public String getImmagine() {
		return immagine;
	}

	@Deprecated
	public void setImmagine(String immagine) {
		this.immagine = immagine;
	}

	@Deprecated
	public RichCard getImage() {
		return image;
	}

	@Deprecated
	public void setImage(RichCard image) {
		this.image = image;
	}

	@Deprecated
	public Video getVideo() {
		return video;
	}

	@Deprecated
	public void setVideo(Video video) {
		this.video = video;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	/**
	 * Passes this result's longitude and latitude first and the arguments second, in the same
	 * longitude-then-latitude order.
	 */
	public int getDistanceFrom(Float longitude, Float latitude) {
		return Geo.getDistance(getLongitude(), getLatitude(), longitude, latitude);
	}

	/**
	 * Reads the same field as getSocialNetworks.
	 */
	public ArrayList<SocialNetwork> getSocial() {
		return social;
	}

	public void setSocial(ArrayList<SocialNetwork> social) {
		this.social = social;
	}

	public String getOpecId() {
		return opecId;
	}

	public void setOpecId(String opecId) {
		this.opecId = opecId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Boolean getIsCustomer() {
		return isCustomer;
	}

	public void setIsCustomer(Boolean isCustomer) {
		this.isCustomer = isCustomer;
	}

	public Boolean getIsObscured() {
		return isObscured;
	}

	public void setIsObscured(Boolean isObscured) {
		this.isObscured = isObscured;
	}

	public Boolean getIsCommentable() {
		return isCommentable;
	}

	public void setIsCommentable(Boolean isCommentable) {
		this.isCommentable = isCommentable;
	}

	public Boolean getHasPicturesEnabled() {
		return hasPicturesEnabled;
	}

	public void setHasPicturesEnabled(Boolean hasPicturesEnabled) {
		this.hasPicturesEnabled = hasPicturesEnabled;
	}

	public Boolean getHasQuotesEnabled() {
		return hasQuotesEnabled;
	}

	public void setHasQuotesEnabled(Boolean hasQuotesEnabled) {
		this.hasQuotesEnabled = hasQuotesEnabled;
	}

	public Boolean getAllowMails() {
		return allowMails;
	}

	public void setAllowMails(Boolean allowMails) {
		this.allowMails = allowMails;
	}

	public ArrayList<String> getCustomerOpenings() {
		return customerOpenings;
	}

	public void setCustomerOpenings(ArrayList<String> customerOpenings) {
		this.customerOpenings = customerOpenings;
	}

	public void addButton(Action action) {
		if (buttons == null) {
			buttons = new ArrayList<Action>();
		}
		buttons.add(action);
	}
	
	
	public Boolean getIsGcTopM() {
		return isGcTopM;
	}
	
	public void setIsGcTopM(Boolean isGcTopM) {
		this.isGcTopM=isGcTopM;
	}
	
	public Boolean getIsGcTopMBranch() {
		return isGcTopMBranch;
	}
	
	public void setIsGcTopMBranch(Boolean isGcTopMBranch) {
		this.isGcTopMBranch=isGcTopMBranch;
	}

	public String getDetailLogo() {
		return detailLogo;
	}

	public void setDetailLogo(String detailLogo) {
		this.detailLogo = detailLogo;
	}

	/**
	 * The setters below take a primitive boolean that is boxed into the field, so after any setter
	 * call these flags are never null.
	 */
	public boolean hasVirtualTour() {
		return hasVirtualTour != null && hasVirtualTour;
	}

	public void setHasVirtualTour(boolean hasVirtualTour) {
		this.hasVirtualTour = hasVirtualTour;
	}

	public boolean hasFbFanPage() {
		return hasFbFanPage != null && hasFbFanPage;
	}

	public void setHasFbFanPage(boolean hasFbFanPage) {
		this.hasFbFanPage = hasFbFanPage;
	}

	public boolean hasEcommerce() {
		return hasEcommerce != null && hasEcommerce;
	}

	public void setHasEcommerce(boolean hasEcommerce) {
		this.hasEcommerce = hasEcommerce;
	}

	public boolean hasWww() {
		return hasWww != null && hasWww;
	}

	public void setHasWww(boolean hasWww) {
		this.hasWww = hasWww;
	}

	public boolean hasIol() {
		return hasIol != null && hasIol;
	}

	public void setHasIol(boolean hasIol) {
		this.hasIol = hasIol;
	}

	public String getFeaturedMobileTopUrl() {
		return featuredMobileTopUrl;
	}

	public void setFeaturedMobileTopUrl(String featuredMobileTopUrl) {
		this.featuredMobileTopUrl = featuredMobileTopUrl;
	}

	/**
	 * Returns the raw primitive field and is independent of hasVisualSite(), which checks the
	 * visualsite text.
	 */
	public boolean isHasVisualSite() {
		return hasVisualSite;
	}

	public void setHasVisualSite(boolean hasVisualSite) {
		this.hasVisualSite = hasVisualSite;
	}

	public MobileTopUrlType getMobileTopUrlType() {
		return mobileTopUrlType;
	}

	public void setMobileTopUrlType(MobileTopUrlType mobileTopUrlType) {
		this.mobileTopUrlType = mobileTopUrlType;
	}

	public String getMobileTopUrlLabel() {
		return mobileTopUrlLabel;
	}

	public void setMobileTopUrlLabel(String mobileTopUrlLabel) {
		this.mobileTopUrlLabel = mobileTopUrlLabel;
	}

	/**
	 * Paired constants: the plain one of each pair keeps the default toString, which returns its
	 * name, while the _label one overrides toString with display text. name() still returns the
	 * declared constant name for every value.
	 */
	public static enum MobileTopUrlType {
		IOL, IOL_label {
			// Gives the same display text as www_label, so toString alone cannot tell these two
			// apart; compare the constants or use name() instead.
			@Override
			public String toString() {
				return "VISITA IL SITO";
			}
		}, www, www_label {
			@Override
			public String toString() {
				return "VISITA IL SITO";
			}
		}, fb_fanpage, fb_fanpage_label {
			// Each override gives its own constant a separate anonymous class body, so getClass()
			// on a label constant differs from the enum type itself.
			@Override
			public String toString() {
				return "FACEBOOK";
			}
		}, virtual_tour, virtual_tour_label {
			@Override
			public String toString() {
				return "VIRTUAL TOUR";
			}
		}, ecommerce, ecommerce_label {
			@Override
			public String toString() {
				return "ECOMMERCE";
			}
		}, estimates, estimates_label {
			// Pairs with the hasEstimates flag by name only; nothing in this class links the enum
			// value to that flag.
			@Override
			public String toString() {
				return "RICHIEDI PREVENTIVO";
			}
		}
	}
	
}
