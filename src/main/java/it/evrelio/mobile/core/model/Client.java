/*
 * Describes a calling client by name, Version and Device, and answers which features and known
 * quirks apply to it. Nearly every predicate combines three checks: exact name equality through
 * is, version comparison through prior, priorOrEqual or since, and device matching through on. The
 * three-argument constructor sets the name first, because the version and device defaults depend
 * on it. matches evaluates a small text rule language against the same checks.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;

public class Client implements Serializable {

  /**
   * Client names compared exactly by is; names ending in BROWSING are treated as browsing clients
   * by isBrowsing.
   */
  public static final String PG = "pg";
  public static final String PB = "pb";
  public static final String TC = "tc";

  public static final String PGBROWSING = "pgbrowsing";
  public static final String PGMOBILE = "pgmobile";
  public static final String PGAPPPOINT = "pgapppoint";
  public static final String PBBROWSING = "pbbrowsing";
  public static final String PBMOBILE = "pbmobile";
  public static final String TCMOBILE = "tcmobile";

  public static final String ON = "89";
  public static final String ONMOBILE = "89mobile";

  public static final String NUVOLA_GIALLA = "nuvolagialla";
  public static final String NUVOLA_GIALLA_GC = "nuvolagiallagc";

  public static final String SMARTCITY = "smartcity";
  public static final String GIALLO_EMERGENZE = "gemobile";
  public static final String EMERGENZE = "ememobile";
  public static final String PARTNER_GAMIFICATION = "gamification";
  public static final String PARTNER_MYDA = "myda";
  public static final String PARTNER_NETTV = "nettv";
  public static final String PARTNER_POYNT = "poynt";
  public static final String PARTNER_TELMAP = "telmap";

  public static final String MOBILE = "mobile";
  public static final String BROWSING = "browsing";

  /**
   * Separators for the rule language read by matches; the surrounding spaces are part of each
   * token. ON_SEP is also used by toString.
   */
  private static final String SINCE_SEP = " since ";
  private static final String PRIOR_SEP = " prior ";
  private static final String OR_SEP = " or ";
  private static final String ON_SEP = " on ";

  private static final long serialVersionUID = -7880788615087774614L;

  private String name;
  private Version version;
  private Device device;
  private String userAgent;

  /**
   * Name must be set before version and device: both setters call isBrowsing, which reads name,
   * and setDevice falls back to name.
   */
  public Client(String name, String version, String device) {
    super();
    setName(name);
    setVersion(version);
    setDevice(device);
  }

  /**
   * Only userAgent is set here; name, version and device stay null, so the predicates below need
   * the other constructor.
   */
  public Client(String userAgent) {
    super();
    setUserAgent(userAgent);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getVersion() {
    return version.toString();
  }

  public void setVersion(String version) {
    // A browsing client with an empty version gets "3.0"; for example "pgbrowsing" with "" becomes
    // Version("3.0"). Other clients pass the empty value to Version unchanged.
    if (Utils.isEmpty(version) && isBrowsing()) {
      version = "3.0";
    }
    this.version = new Version(version);
  }

  public Device getDevice() {
    return device;
  }

  public void setDevice(String device) {
    // A browsing client with no device gets "base", which getOutputFormat turns into xhtml-mp.
    if (Utils.isEmpty(device) && isBrowsing()) {
      device = "base";
    }
    // A non-browsing client with no device uses its own name as the device; for example "pgmobile"
    // with null gives Device("pgmobile").
    this.device = new Device(Utils.isEmpty(device) ? name : device);
  }

  public String getUserAgent() {
    return userAgent;
  }

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }
  
  public boolean is(String client) {
    // Exact, case-sensitive equality; name must not be null.
    return name.equals(client);
  }

  public boolean isUndefined() {
    return Utils.isEmpty(name);
  }

  public boolean isBrowsing() {
    // A suffix test, so "pgbrowsing" and "pbbrowsing" are browsing clients, and so is a name that
    // is just "browsing".
    return name.endsWith(BROWSING);
  }

  public boolean prior(String version) {
    return this.version.lessThan(version);
  }

  public boolean priorOrEqual(String version) {
    return this.version.lessOrEqualTo(version);
  }

  public boolean since(String version) {
    return this.version.greaterOrEqualTo(version);
  }

  public boolean isUnversioned() {
    return version.isUndefined();
  }

  public boolean on(String device) {
    return this.device.is(device);
  }

  /*
   * Specific Client/Device features logic
   */

  public boolean supportsOpeningTCMAP() {
    // True only for tcmobile at version 3.5 or lower; 3.5 itself still qualifies.
    return priorOrEqual("3.5") && is(TCMOBILE);
  }

  public boolean supportsFullPGListing() {
    return supportsPGPriority();
  }
  
  public boolean supportsPGPriority() {
    // Each platform has its own minimum version. For example, pgmobile 2.3 passes on android but
    // fails on apple, which needs 2.4.
    return (is(Client.PGBROWSING) && since("2.0"))
        || (is(Client.PGMOBILE) && ((since("2.4") && on("apple"))
                                    || (since("2.3") && on("android"))
                                    || (since("2.8") && on("windowsphone"))
                                    || (since("2.0") && on("windows"))
                                    || (since("3.0") && on("blackberry"))
                                    || (since("1.0") && on("bb10"))
                                    || (since("3.2") && on("qt-sym3"))));
  }

  public boolean supportsPGGC() {
    // isUndefined comes first, so an empty name returns true before any equality test reads it.
    return isUndefined() || is(PGMOBILE) || is(PGBROWSING) || is(PARTNER_GAMIFICATION) || is(NUVOLA_GIALLA_GC);
  }

  public boolean hasIphoneLikePGGC() {
    // An undefined device qualifies whatever the client name or version.
    return device.isUndefined() || (is(Client.PGMOBILE) && prior("2.5") && on("apple"));
  }

  public boolean hasNativePGGC() {
    // Because && binds tighter than ||, the final gamification test is an alternative of its own
    // and does not depend on the pgmobile clauses.
    return is(Client.PGBROWSING)
      || (is(Client.PGMOBILE)
        && ((since("2.5") && on("apple"))
          || (since("3.2") && on("android"))
          || (since("2.9") && on("windowsphone"))
          || (since("2.0") && on("windows"))
          || (since("1.0") && on("bb10"))))
      || is(Client.PARTNER_GAMIFICATION) && since("0.5");
  }

  public boolean hasOldGCBannerURL() {
    // pgmobile below 3.5 on android, or below 4.0 on windowsphone.
    return is(Client.PGMOBILE) && ((prior("3.5") && on("android"))
        || (prior("4.0") && on("windowsphone")));
  }

  public boolean supportsNewPGGCLight() {
    return is(Client.PGBROWSING)
        || (is(Client.PGMOBILE)
          && ((since("3.8") && on("apple"))
            || (since("3.5") && on("android"))
            || (since("4.0") && on("windowsphone"))
            || (since("3.0") && on("windows"))));
  }

  public boolean supportsGCCustomerSite() {
    // Constant false for every client.
    return false;
  }

  public boolean supportsSubname() {
    return is(Client.PGBROWSING)
        || (is(Client.PGMOBILE)
          && ((since("3.8") && on("apple"))
            || (since("3.5") && on("android"))))
        || is(Client.SMARTCITY);
  }

  public boolean supportsBranchId() {
    // Only the two nuvola gialla names qualify; version and device are ignored.
    return is(NUVOLA_GIALLA) || is(NUVOLA_GIALLA_GC);
  }

  public boolean supportsPGFilters() {
    return is(Client.PGBROWSING)
        || (is(Client.PGMOBILE)
                 && ((since("3.3") && on("apple"))
            || (since("4.0") && on("android"))
            || (since("4.0") && on("windowsphone"))
            || (since("3.0") && on("windows"))))
        || is(Client.PARTNER_GAMIFICATION);
  }

  public boolean supportsMyPG() {
    // The parentheses of the nettv group also enclose the gamification test. Since the two are
    // joined by ||, each still passes on its own.
    return (is(Client.PGBROWSING) && since("2.0"))
        || (is(Client.PGMOBILE) && ((since("2.5") && on("apple"))
                                    || (since("2.5") && on("android"))
                                    || (since("2.8") && on("windowsphone"))
                                    || (since("1.2") && on("windows"))
                                    || (since("3.0") && on("blackberry"))
                                    || (since("1.0") && on("bb10"))
                                    || (since("2.0") && on("symbian"))
                                    || (since("1.0") && on("googleglass"))))
        || (is(Client.ONMOBILE) && since("1.3") && on("apple"))
        || (is(Client.TCMOBILE) && since("1.0"))
        || (is(Client.PARTNER_NETTV) && since("1.0") && on("samsungtv")
        || (is(Client.PARTNER_GAMIFICATION) && since("0.5")))
        || is(Client.SMARTCITY);
  }

  public boolean supportsRwMyPG() {
    // Read-write access is narrower than supportsMyPG: pgbrowsing needs the evo device, and
    // gamification needs 0.5 or later.
    return (is(Client.PGBROWSING) && since("2.0") && on("evo"))
        || (is(Client.PARTNER_GAMIFICATION) && since("0.5"));
  }
  
  public boolean supportsStructuredKeywords() {
    // Covers both the pg and pb families, each with its own per-platform minimum versions.
    return (is(Client.PGBROWSING) && since("3.0") && on("evo"))
        || (is(Client.PGMOBILE) && ((since("4.2") && on("apple"))
                                    || (since("4.0") && on("android"))
                                    || (since("4.0") && on("windowsphone"))
                                    || (since("3.0") && on("windows"))))
        || (is(Client.PBBROWSING) && since("3.0") && on("evo"))
        || (is(Client.PBMOBILE) && ((since("3.7") && on("apple"))
                                    || (since("3.0") && on("android"))
                                    || (since("2.0") && on("windowsphone"))));
  }

  public boolean supportsFullShinystat() {
    // Only mobile clients on android, windowsphone and windows qualify; browsing clients never do.
    return (is(Client.PGMOBILE) && ((since("4.0") && on("android"))
                                    || (since("4.0") && on("windowsphone"))
                                    || (since("3.0") && on("windows"))))
        || (is(Client.PBMOBILE) && ((since("3.0") && on("android"))
                                    || (since("2.0") && on("windowsphone"))));
  }

  public boolean supportsPBDetail() {
    // The negations make this false only for pgmobile on android below 2.5.1. For example, 2.5
    // gives false and 2.5.1 gives true, and any other client or device gives true.
    return !is(Client.PGMOBILE) || !prior("2.5.1") || !on("android");
  }

  public boolean supportsDetailUrl() {
    // Same shape as supportsPBDetail, with the cut at 4.0: false only for pgmobile on android
    // below 4.0.
    return !is(Client.PGMOBILE) || !prior("4.0") || !on("android");
  }

  public boolean supportsDealsInPGDetail() {
    return (is(Client.PGBROWSING) && since("2.0") && on("evo"))
        || (is(Client.PGMOBILE) && ((since("4.1") && on("apple"))
                                    || (since("3.5") && on("android"))
                                    || (since("4.0") && on("windowsphone"))
                                    || (since("3.0") && on("windows"))))
        || is(Client.SMARTCITY);
  }

  public boolean supportsVideoInListing() {
    return is(Client.PARTNER_NETTV) && since("1.0") && on("samsungtv");
  }

  public boolean supportsRestylingFeatures() {
    // The pgmobile test and its parenthesized platform group form one alternative, because &&
    // binds tighter than ||.
    return (is(Client.PGBROWSING) && since("5.0") && on("evo"))
        || is(Client.PGMOBILE) && ((since("5.0") && on("apple"))
                                    || (since("5.0") && on("android")));
  }

  public boolean supportsImageFormats() {
    return is(Client.PGMOBILE) && ((since("5.0") && on("apple"))
        || (since("5.0") && on("android")));
  }

  public boolean supportsMapAsLogo() {
    return (is(Client.PGBROWSING) && since("5.0") && on("evo"))
        || is(Client.PGMOBILE) && ((since("5.0") && on("apple"))
                                   || (since("5.0") && on("android"))
                                   || (since("1.0") && on("googleglass")));
  }

  public boolean supportsOpenings() {
    // Versions may have three parts; android needs 4.1.5 or later.
    return (is(Client.PGBROWSING) && since("4.0") && on("evo"))
            || is(Client.PGMOBILE) && ((since("4.4") && on("apple"))
            || (since("4.1.5") && on("android")));
  }

  public boolean usesHasdetailTagAsInsertionistFlag() {
    // Quirk flags such as this one use prior, so they turn off once the client reaches the given
    // version.
    return is(Client.PGMOBILE) && prior("3.4") && on("apple");
  }

  public boolean usesWrongTimezone() {
    return is(Client.TCMOBILE) && prior("2.0") && on("apple");
  }

  public boolean crashesOnResultType() {
    // A client with an empty name is treated as crashing; pgmobile and pbmobile are flagged only
    // on android below their cut versions.
    return this.isUndefined() || (is(PGMOBILE) && prior("3.3.3") && on("android"))
        || (is(PBMOBILE) && prior("2.2.2") && on("android"));
  }

  public boolean crashesOnDealsInListing() {
    return is(PGMOBILE) && prior("4.0.6") && on("android");
  }

  public boolean crashesOnEncodedUrl() {
    return is(PGMOBILE) && prior("4.4") && on("apple");
  }

  public boolean crashesOnImagesInListing() {
    return is(Client.PGMOBILE) && prior("5.0") && on("apple");
  }

  public boolean failsOnOtherResultsInDetail() {
    return is(Client.PGMOBILE) && prior("5.0") && on("apple");
  }

  public boolean usesPPGCinemas() {
    // Applies to pgmobile below 5.0 on any device.
    return is(Client.PGMOBILE) && prior("5.0");
  }

  public boolean supportsFeaturedKeys() {
    // The since("5.0") test applies to both pgmobile and evo pgbrowsing.
    return (is(Client.PGMOBILE) || (is(Client.PGBROWSING) && on("evo"))) && since("5.0");
  }

  public boolean hasAroundMeSorts() {
    return is(Client.PGMOBILE) && on("android") && prior("4.3.0");
  }

  public boolean supportsServicesAsFilters() {
    return is(Client.PGMOBILE) && ((since("5.0") && on("apple"))
        || (since("5.0") && on("android")));
  }

  public boolean supportsPBPriority() {
    return (is(Client.PBBROWSING) && since("2.0"))
        || (is(Client.PBMOBILE) && ((since("2.0") && on("apple"))
                                    || (since("2.1") && on("android"))
                                    || (since("1.0") && on("windowsphone"))))
        || is(Client.PARTNER_GAMIFICATION);
  }

  public boolean supportsPBGC() {
    return is(Client.PBBROWSING)
        || (is(Client.PBMOBILE) && ((since("2.1") && on("apple"))
                                    || (since("1.2") && on("android"))
                                    || (since("1.1") && on("windowsphone"))))
        || is(Client.PARTNER_GAMIFICATION);
  }

  public boolean supportsFallbackPGSearch() {
    return (is(Client.PBBROWSING) && since("2.0"))
        || (is(Client.PBMOBILE) && ((since("1.5") && on("apple"))
                                    || (since("1.0") && on("android"))));
  }

  public boolean supportsKeywordHighlightInDocuments() {
    return (is(Client.PBBROWSING) && since("3.0") && on("evo"))
        || (is(Client.PBMOBILE) && ((since("3.8") && on("apple"))
                                    || (since("3.0") && on("android"))
                                    || on("windowsphone")));
  }

  public boolean supportsPPGDetail() {
    return (is(Client.PGBROWSING) && since("3.0") && on("evo"))
        || (is(Client.PGMOBILE) && ((since("1.0") && on("bb10"))
                                    || (since("2.0") && on("symbian"))))
        || (is(Client.PARTNER_GAMIFICATION) && since("0.5"))
        || is(Client.SMARTCITY);
  }

  public boolean usesDeprecatedImmagineTag() {
    return is(Client.PBMOBILE) && prior("1.1") && on("android");
  }

  public boolean supportsPPGEvents() {
    return (is(Client.PGBROWSING) && since("3.0") && on("evo"))
        || (is(Client.PGMOBILE) && ((since("3.7") && on("apple"))
                                    || (since("4.0") && on("android"))
                                    || (since("4.0") && on("windowsphone"))
                                    || (since("3.0") && on("windows"))
                                    || (since("1.0") && on("bb10"))
                                    || (since("2.0") && on("symbian"))))
        || (is(Client.ONMOBILE) && since("1.3") && on("apple"))
        || (is(Client.TCMOBILE) && ((since("1.1") && on("apple"))
                                    || (since("1.0") && on("android"))))
        || (is(Client.PARTNER_GAMIFICATION) && since("0.5"))
        || is(Client.SMARTCITY);
  }

  public boolean supportsPPGMovieDetail() {
    return is(Client.SMARTCITY);
  }

  public boolean supportsMoviePoster() {
    return (is(Client.PGBROWSING) && since("3.0") && on("evo"))
        || (is(Client.PGMOBILE) && ((since("3.7") && on("apple"))
                                    || (since("3.4") && on("android"))
                                    || (since("3.1") && on("windowsphone"))
                                    || (since("1.0") && on("bb10"))))
        || (is(Client.ONMOBILE) && since("1.5") && on("apple"))
        || is(Client.SMARTCITY);
  }

  public boolean supportsPPGGenreLabel() {
    // Unlike the other PPG checks, this holds only below 1.3.
    return is(Client.ONMOBILE) && prior("1.3") && on("apple");
  }

  public boolean supportsEmptyWhere() {
    // Non-browsing clients always qualify; browsing clients only on evo from 4.0.
    return !isBrowsing() || (since("4.0") && on("evo"));
  }

  public boolean supportsOneResultOnFreePhoneSearch() {
    return isUndefined() || is(PGMOBILE) || is(PBMOBILE);
  }

  public String getOutputFormat() {
    // Defaults to xml. Device "base" gives xhtml-mp and "evo" gives json, with base tested first.
    String out = "xml";
    if (on("base")) {
      out = "xhtml-mp";
    } else if (on("evo")) {
      out = "json";
    }
    return out;
  }

  @Override
  public String toString() {
    // Joins name, version and device as "name version on device".
    return name + " " + version + ON_SEP + device;
  }

  /**
   * Evaluates rules such as "pgmobile since 4.0 on android or pbmobile". The text is split on " or
   * ", and the result is true if any alternative holds. In that example, the first alternative
   * yields client "pgmobile", a since test on "4.0" and device "android". The second yields only a
   * client name.
   */
  public boolean matches(String filter) {
    boolean result = false;
    for (String alternative : filter.split(OR_SEP)) {
      String clientFilter = alternative;
      // Three states: null when neither keyword appears, true for since, false for prior.
      Boolean sinceFilter = null;
      String versionFilter = "";
      String deviceFilter = "";
      String[] part = new String[] { clientFilter };
      // A device can only follow a version. "pgmobile on android" is never split, so the whole
      // string is compared as the client name.
      if (clientFilter.contains(SINCE_SEP)) {
        sinceFilter = true;
        part = clientFilter.split(SINCE_SEP);
      } else if (clientFilter.contains(PRIOR_SEP)) {
        sinceFilter = false;
        part = clientFilter.split(PRIOR_SEP);
      }
      clientFilter = part[0];
      if (part.length > 1) {
        part = part[1].split(ON_SEP);
        versionFilter = part[0];
        if (part.length > 1) {
          deviceFilter = part[1];
        }
      }
      // An alternative without since or prior is still checked with since on an empty version and
      // on with an empty device. Its outcome therefore rests on how Version and Device treat empty
      // filters. Once result is true, later alternatives are still parsed but are not evaluated.
      result = result || is(clientFilter) && (sinceFilter != null && !sinceFilter
                  ? prior(versionFilter) : since(versionFilter)) && on(deviceFilter);
    }
    return result;
  }

}
