/*
 * Part of the search server's stand-in (stubs/server), not the real server: the "mwrapper" actions.
 * Each reply is computed from the request over data.json (a small made-up directory) and written
 * as JSON whose keys are the app's Java field names (Response, PBListingResponse, FullResult, Place).
 * Logical errors go out as HTTP 200 with a "status" and a "message", as the app expects.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Directory {

    static class City { String name, pr, region, code, area; List<String> zips; float lon, lat; }
    /** geolevel: how precisely the position is known, 1 at the street number (the default), 3 only at the town. */
    static class Entry { String id, type, name, cat, addr, zip, city, email, www, desc, chain; float lon, lat; List<String> phones, kw; boolean prio, top, main, gc, spam, tour, video; int photos, geolevel = 1; }
    static class Spam { String tel, cat; }
    static class Country { String name, iso, code, pfx, toIt; }
    static class Useful { String title; List<UsefulItem> items; }
    static class UsefulItem { String name, tel, what; }
    static class DocGroup { String group; List<Doc> docs; }
    static class Doc { String id, name; List<Section> sections; }
    static class Section { String title; List<String> items; }
    static class Data {
        List<City> cities; List<Entry> entries; List<Spam> spam; List<Country> countries;
        @SerializedName("private") List<String> privateNumbers;
        Map<String, Useful> useful; List<DocGroup> docs;
    }

    /** The place part of a request: a city, "Italia", or an ambiguous or unknown name. */
    static class Where { String text, street = ""; City city; boolean national; List<City> ambiguous; }

    private static final Pattern WHERE = Pattern.compile("^([^(,]*)\\s*(?:\\(([A-Za-z]{2})\\))?\\s*,?\\s*(.*)$");
    private static final int GPS_RADIUS = 20000;
    /** The map zoom level of a first search around the device (GPS_RADIUS); each step out doubles the radius. */
    private static final int GPS_ZOOM = 13;

    private final Data data;
    private final String base;

    Directory(String json, String base) {
        this.data = new Gson().fromJson(json, Data.class);
        this.base = base;
    }

    Map<String, Object> answer(String action, Map<String, String> q) {
        switch (action) {
            case "searchpb": case "searchaddr": case "searchtel": case "searchgc": case "searchfreephone":
                return listing(action, q);
            case "detailpb": case "detailgc": return detail(q);
            case "searchusefulnumbers": return usefulNumbers(q);
            case "searchintprefixbylocality": case "searchcountries": return countries(q);
            case "searchprefixbylocality": case "searchbyprefix": return areaCodes(action, q);
            case "geocode": return geocode(q);
            case "searchbyzip": return byZip(q);
            case "reversegeocode": return reverseGeocode(q);
            case "ssn": return ssn(q);
            case "searchdocuments": return documents(q);
            default: return error("404", "Azione sconosciuta: " + action);
        }
    }

    // ---- listings: searchpb, searchaddr, searchtel, searchgc, searchfreephone ----

    private Map<String, Object> listing(String action, Map<String, String> q) {
        String what = param(q, "what"), tel = phoneDigits(param(q, "tel")), id = param(q, "id");
        Float lon = num(param(q, "lon")), lat = num(param(q, "lat"));
        boolean gps = lon != null && lat != null, byTel = action.equals("searchtel");
        // "More" sends back the zoom level shown as rgc: the search around the device goes one step out.
        int zoom = Math.max(1, Math.min(GPS_ZOOM, intOr(param(q, "rgc"), GPS_ZOOM + 1) - 1));
        int radius = GPS_RADIUS << (GPS_ZOOM - zoom);
        boolean beyond = false;
        Where w = where(param(q, "where"));
        if (w != null && w.ambiguous != null) {
            List<Object> places = new ArrayList<>();
            for (City c : w.ambiguous) places.add(place(c, c.zips.get(0), null));
            return object("status", "301", "message", "Località ambigua", "what", what, "where", w.text, "places", places, "resultsNumber", 0);
        }
        if (w != null && w.city == null && !w.national) return error("404", "Località non trovata: " + w.text);
        if (action.equals("searchpb") && what.isEmpty() && w == null && !gps && id.isEmpty()) return error("400", "Nulla da cercare");
        if (byTel && tel.isEmpty()) return error("400", "Numero mancante");
        if (byTel && data.privateNumbers.contains(tel)) return error("23", "Numero privato");
        if (action.equals("searchaddr") && (w == null || w.city == null)) return error("400", "Indirizzo mancante");

        // A street in the where text: one street found makes the search geographic, several are an ambiguity.
        Entry atAddress = null;
        if (w != null && w.city != null && !w.street.isEmpty()) {
            Map<String, Entry> streets = new LinkedHashMap<>();
            for (Entry e : data.entries)
                if (e.city.equals(w.city.name) && street(e.addr).contains(w.street)) streets.putIfAbsent(street(e.addr), e);
            if (streets.size() > 1) {
                List<Object> places = new ArrayList<>();
                for (Entry e : streets.values()) places.add(place(w.city, e.zip, streetName(e.addr)));
                return object("status", "302", "message", "Indirizzo ambiguo", "what", what, "where", w.text, "places", places, "resultsNumber", 0);
            }
            if (!streets.isEmpty()) atAddress = streets.values().iterator().next();
        }

        String searchtype = param(q, "searchtype");
        boolean gcMode = searchtype.equals("gc") || action.equals("searchgc") && !searchtype.equals("organic");
        Entry byId = id.isEmpty() ? null : find(id);
        List<Entry> found = new ArrayList<>();
        for (Entry e : data.entries) {
            if (!id.isEmpty()) {
                // Branch search: the other offices of the same chain, wherever they are.
                if (byId == null || byId == e || byId.chain == null || !byId.chain.equals(e.chain)) continue;
            } else {
                if (byTel && !hasPhone(e, tel)) continue;
                if (!what.isEmpty() && !matches(e, what)) continue;
                if (action.equals("searchfreephone") && phoneOfType(e, "numero_verde") == null) continue;
                if (w != null && w.city != null && !e.city.equals(w.city.name)) continue;
                if (action.equals("searchaddr") && atAddress != null && !street(e.addr).equals(street(atAddress.addr))) continue;
                if (w == null && gps && !byTel && meters(e.lon, e.lat, lon, lat) > radius) { beyond = true; continue; }
            }
            found.add(e);
        }
        if (action.equals("searchaddr") && atAddress == null && !w.street.isEmpty()) found.clear();
        Spam spam = byTel ? spam(tel) : null;
        if (byTel && found.isEmpty() && spam == null) return error("20", "Numero non presente in elenco");

        // The gc tabs: the gc results of the search on one side, the others on the other.
        List<Entry> gcFound = new ArrayList<>();
        for (Entry e : found) if (e.gc) gcFound.add(e);
        String gcLabel = gcFound.isEmpty() ? null : chainName(gcFound.get(0));
        if (gcMode) found = gcFound;

        int people = 0, business = 0;
        Set<String> cats = new TreeSet<>();
        for (Entry e : found) {
            if (e.type.equals("P")) people++; else { business++; cats.add(e.cat); }
        }
        String type = param(q, "type"), filterby = param(q, "filterby");
        List<Entry> shown = new ArrayList<>();
        for (Entry e : found) {
            if (type.equals("people") && !e.type.equals("P") || type.equals("business") && !e.type.equals("B")) continue;
            if (!filterby.isEmpty() && (e.cat == null || !e.cat.toLowerCase(Locale.ITALIAN).equals(filterby.toLowerCase(Locale.ITALIAN)))) continue;
            shown.add(e);
        }

        // Distances are measured from the device, else from the address, else from the city centre.
        final Float oLon = gps ? lon : atAddress != null ? (Float) atAddress.lon : w != null && w.city != null ? (Float) w.city.lon : null;
        final Float oLat = gps ? lat : atAddress != null ? (Float) atAddress.lat : w != null && w.city != null ? (Float) w.city.lat : null;
        String sortby = param(q, "sortby").isEmpty() ? "relevance" : param(q, "sortby");
        Comparator<Entry> byName = Comparator.comparing(e -> e.name.toLowerCase(Locale.ITALIAN));
        Comparator<Entry> byDistance = oLon == null ? byName : Comparator.comparingInt(e -> meters(e.lon, e.lat, oLon, oLat));
        if (sortby.equals("name")) shown.sort(byName);
        else if (sortby.equals("namedesc")) shown.sort(byName.reversed());
        else if (sortby.equals("distance")) shown.sort(byDistance);
        else shown.sort(Comparator.comparing((Entry e) -> !e.prio).thenComparing(byDistance));

        int pagesize = Math.max(1, intOr(param(q, "pagesize"), 25)), total = shown.size();
        int pages = Math.max(1, (total + pagesize - 1) / pagesize);
        int page = Math.min(Math.max(1, intOr(param(q, "page"), 1)), pages);
        List<Object> results = new ArrayList<>();
        for (Entry e : shown.subList(Math.min(total, (page - 1) * pagesize), Math.min(total, page * pagesize)))
            results.add(result(e, oLon, oLat, false));

        String flavour = gps ? "gps" : atAddress != null ? "address" : w != null && w.city != null ? "city" : "national";
        List<Object> sorts = new ArrayList<>();
        for (String s : new String[]{"relevance", "name", "namedesc", flavour})
            sorts.add(object("id", s, "url", action + "?" + (what.isEmpty() ? "" : "what=" + StubServer.enc(what) + "&") + "sortby=" + (s.equals(flavour) ? "distance" : s)));
        List<Object> filters = new ArrayList<>();
        for (String c : cats) filters.add(object("name", c));

        Map<String, Object> r = object("status", "200", "what", byTel ? param(q, "tel") : what,
                "resultsNumber", total, "currentPage", page, "resultsInPage", results.size(), "pagesize", pagesize,
                "peopleNumber", people, "businessNumber", business, "results", results,
                "filters", filters, "hasFilters", !filters.isEmpty(), "sorts", sorts,
                "sortby", sortby.equals("distance") ? flavour : sortby,
                "longitude", oLon, "latitude", oLat,
                "pgmob", "QTA=" + total + "&amp;COSA=" + (byTel ? tel : what));
        if (w != null) {
            r.put("where", w.national ? "Italia" : w.city.name + (atAddress != null ? ", " + streetName(atAddress.addr) : ""));
            if (w.city != null) {
                r.put("places", list(place(w.city, atAddress != null ? atAddress.zip : w.city.zips.get(0), atAddress != null ? streetName(atAddress.addr) : null)));
                r.put("isAddressRecognized", atAddress != null);
                r.put("isOutsideBoundaries", gps && meters(w.city.lon, w.city.lat, lon, lat) > GPS_RADIUS);
                r.put("neoDataParam", object("categoria", cats.isEmpty() ? null : cats.iterator().next(), "catgeo", w.city.pr, "catgeo2", w.city.region));
            }
        } else if (gps) {
            City c = nearestCity(lon, lat);
            r.put("reverseGeocoding", c.name + " (" + c.pr + ")");
            // The zoom level goes out while matches lie beyond the circle, so that "more" can find them.
            if (beyond) r.put("zoomLevel", zoom);
        }
        if (byTel) {
            r.put("isSpam", spam != null);
            r.put("isCensito", !found.isEmpty());
            r.put("isPrivacyConsensus", !found.isEmpty());
        }
        if (gcMode && gcLabel != null) {
            r.put("listingHeaderLabel", gcLabel);
            r.put("listingHeaderTitle", gcLabel + " " + (w != null && w.city != null ? "a " + w.city.name : "in Italia"));
            r.put("listingHeaderImage", base + "/staticmap?xpix=240&ypix=60&cs=" + StubServer.enc(gcLabel));
            r.put("other", object("name", "Tutti i risultati"));
        } else if (!gcMode && gcLabel != null && id.isEmpty()) {
            r.put("other", object("name", gcLabel));
        }
        return r;
    }

    /** A listing row; the detail adds contacts, description, clusters and chain links. */
    private Map<String, Object> result(Entry e, Float oLon, Float oLat, boolean full) {
        City c = city(e.city);
        List<Object> phones = new ArrayList<>();
        for (String ph : e.phones) phones.add(object("type", ph.substring(0, ph.indexOf(':')), "number", ph.substring(ph.indexOf(':') + 1)));
        boolean business = e.type.equals("B");
        Map<String, Object> r = object("id", e.id, "name", e.name, "type", e.type, "address", e.addr, "zip", e.zip,
                "city", e.city, "province", c.pr, "country", "Italia", "region", loc(c.region, null),
                "category", business ? loc(e.cat, null) : null, "phones", phones,
                "longitude", e.lon, "latitude", e.lat, "geolevel", e.geolevel,
                "distance", oLon == null ? null : meters(e.lon, e.lat, oLon, oLat),
                "url", (e.gc ? "detailgc" : "detailpb") + "?id=" + e.id,
                "isPriority", e.prio, "isMobileTop", e.top, "isInsertionist", business,
                "logo", e.prio ? image(96, 96, e.id) : null,
                "isGc", e.gc ? "true" : null, "body", e.desc, "userDetail", e.id,
                "urlDetail", base + "/web/scheda/" + e.id, "urlDetailMobile", base + "/web/scheda/" + e.id);
        if (!full) return r;
        r.put("description", e.desc);
        if (e.email != null) { r.put("emails", list(e.email)); r.put("hasEmailAddress", true); }
        if (e.www != null) r.put("wwws", list(e.www));
        if (e.kw != null && business) {
            List<Object> items = new ArrayList<>();
            for (String k : e.kw) items.add(object("value", k));
            r.put("clusters", list(object("title", "Servizi", "type", "1", "items", items)));
        }
        // Media: plain one-colour images from /staticmap, the stand-in's web page for the tour, one placeholder video.
        if (e.photos > 0) {
            List<Object> photos = new ArrayList<>();
            for (int i = 1; i <= e.photos; i++)
                photos.add(object("url", image(640, 480, e.id + "-photo" + i), "thumb", image(160, 120, e.id + "-photo" + i)));
            r.put("photogallery", photos);
        }
        if (e.tour) r.put("businessView", object("url", base + "/web/tour/" + e.id, "thumb", image(320, 110, e.id + "-tour")));
        if (e.video) r.put("videos", list(object("path", base + "/video/" + e.id + ".mp4", "imagePath", image(320, 180, e.id + "-video"))));
        if (e.chain != null) {
            Entry main = null;
            List<Object> branches = new ArrayList<>();
            for (Entry o : data.entries) {
                if (!e.chain.equals(o.chain)) continue;
                if (o.main) main = o;
                if (o != e) branches.add(result(o, e.lon, e.lat, false));
            }
            if (e.main) { r.put("hasBranches", true); r.put("branches", branches); }
            else if (main != null) r.put("main", object("id", main.id, "name", chainName(main), "isGc", main.gc ? "true" : null));
        }
        return r;
    }

    private Map<String, Object> detail(Map<String, String> q) {
        Entry e = find(param(q, "id"));
        if (e == null) return error("404", "Scheda non trovata");
        Float lon = num(param(q, "lon")), lat = num(param(q, "lat"));
        boolean gps = lon != null && lat != null;
        return object("status", "200", "what", e.name, "detail", result(e, gps ? lon : null, lat, true),
                "longitude", gps ? lon : (Float) e.lon, "latitude", gps ? lat : (Float) e.lat);
    }

    // ---- useful numbers, prefixes, countries ----

    private Map<String, Object> usefulNumbers(Map<String, String> q) {
        Useful u = data.useful.get(param(q, "categories"));
        if (u == null) return object("status", "200", "resultsNumber", 0, "results", list());
        List<Object> branches = new ArrayList<>();
        for (UsefulItem i : u.items)
            branches.add(object("name", i.name, "phones", i.tel == null ? null : list(object("type", "fisso", "number", i.tel)), "urlDetailMobile", i.what));
        return object("status", "200", "resultsNumber", 1, "results", list(object("name", u.title, "branches", branches, "hasBranches", true)));
    }

    private Map<String, Object> countries(Map<String, String> q) {
        List<Object> places = new ArrayList<>();
        for (Country c : data.countries)
            places.add(object("country", loc(c.name, c.iso), "zip", c.code,
                    "prefixes", list(object("type", "from_italy", "value", c.pfx), object("type", "to_italy", "value", c.toIt))));
        int size = intOr(param(q, "pagesize"), 25);
        List<Object> page = places.subList(0, Math.min(size, places.size()));
        return object("status", "200", "resultsNumber", places.size(), "places", page);
    }

    private Map<String, Object> areaCodes(String action, Map<String, String> q) {
        String where = fold(param(q, "where")).replaceAll("\\(.*", "").trim(), prefix = param(q, "prefix").replaceAll("\\D", "");
        List<Object> places = new ArrayList<>();
        for (City c : data.cities) {
            boolean hit = action.equals("searchbyprefix") ? !prefix.isEmpty() && c.area.startsWith(prefix)
                    : !where.isEmpty() && fold(c.name).startsWith(where);
            if (hit) places.add(place(c, c.zips.get(0), null));
        }
        return object("status", "200", "resultsNumber", places.size(), "places", places);
    }

    // ---- places: geocode, searchbyzip, reversegeocode ----

    private Map<String, Object> geocode(Map<String, String> q) {
        String text = param(q, "city").isEmpty() ? param(q, "where") : param(q, "city");
        String address = param(q, "address");
        Where w = where(text + (address.isEmpty() ? "" : ", " + address));
        if (w == null || w.city == null && !w.national) return error("404", "Località non trovata");
        if (w.national) return error("400", "Indicare una località");
        List<Object> places = new ArrayList<>();
        Float lon = w.city.lon, lat = w.city.lat;
        if (w.street.isEmpty()) {
            for (String z : w.city.zips) places.add(place(w.city, z, null));
        } else {
            Set<String> seen = new LinkedHashSet<>();
            for (Entry e : data.entries) {
                if (!e.city.equals(w.city.name) || !street(e.addr).contains(w.street) || !seen.add(street(e.addr) + e.zip)) continue;
                places.add(place(w.city, e.zip, streetName(e.addr)));
                if (seen.size() == 1) { lon = e.lon; lat = e.lat; }
            }
            if (places.isEmpty()) return error("404", "Indirizzo non trovato");
        }
        return object("status", "200", "where", w.city.name, "places", places, "longitude", lon, "latitude", lat,
                "resultsNumber", places.size());
    }

    private Map<String, Object> byZip(Map<String, String> q) {
        String zip = param(q, "zip");
        List<Object> places = new ArrayList<>();
        for (City c : data.cities) {
            if (!c.zips.contains(zip)) continue;
            Set<String> seen = new LinkedHashSet<>();
            for (Entry e : data.entries)
                if (e.city.equals(c.name) && e.zip.equals(zip) && seen.add(streetName(e.addr))) places.add(place(c, zip, streetName(e.addr)));
            if (seen.isEmpty()) places.add(place(c, zip, null));
        }
        if (places.isEmpty()) return error("404", "CAP non trovato");
        return object("status", "200", "places", places, "resultsNumber", places.size());
    }

    private Map<String, Object> reverseGeocode(Map<String, String> q) {
        Float lon = num(param(q, "lon")), lat = num(param(q, "lat"));
        if (lon == null || lat == null) return error("400", "Posizione non disponibile");
        City c = nearestCity(lon, lat);
        Entry near = null;
        for (Entry e : data.entries)
            if (e.city.equals(c.name) && (near == null || meters(e.lon, e.lat, lon, lat) < meters(near.lon, near.lat, lon, lat))) near = e;
        String street = near != null && meters(near.lon, near.lat, lon, lat) < 500 ? streetName(near.addr) : null;
        String zip = street != null ? near.zip : c.zips.get(0);
        return object("status", "200", "reverseGeocoding", (street != null ? street + ", " : "") + zip + " " + c.name + " (" + c.pr + ")",
                "results", list(object("city", c.name, "province", c.pr, "zip", zip, "address", street, "longitude", lon, "latitude", lat)),
                "resultsNumber", 1, "longitude", lon, "latitude", lat, "where", c.name);
    }

    // ---- ssn: the tax code ----

    private Map<String, Object> ssn(Map<String, String> q) {
        String where = param(q, "where"), place = null;
        if (where.toUpperCase().matches("[A-Z][0-9]{3}")) place = where.toUpperCase();
        else {
            City c = city(where.replaceAll("\\(.*", "").trim());
            if (c != null) place = c.code;
        }
        try {
            String code = TaxCode.compute(param(q, "lastname"), param(q, "firstname"), param(q, "when"), param(q, "sex"), place);
            return object("status", "200", "detail", object("name", code, "description", code));
        } catch (IllegalArgumentException e) {
            return error("400", e.getMessage());
        }
    }

    // ---- searchdocuments ----

    private Map<String, Object> documents(Map<String, String> q) {
        String id = param(q, "id"), what = param(q, "what");
        List<Object> results = new ArrayList<>();
        for (DocGroup g : data.docs) {
            List<Object> docs = new ArrayList<>();
            for (Doc d : g.docs) {
                if (!id.isEmpty() && !d.id.equalsIgnoreCase(id)) continue;
                StringBuilder text = new StringBuilder(d.name);
                for (Section s : d.sections) text.append(' ').append(s.title).append(' ').append(String.join(" ", s.items));
                if (!what.isEmpty() && !allWords(text.toString(), what)) continue;
                Map<String, Object> doc = object("id", d.id, "name", d.name);
                if (!id.isEmpty()) {
                    List<Object> sections = new ArrayList<>();
                    for (Section s : d.sections) {
                        List<Object> items = new ArrayList<>();
                        for (String i : s.items) items.add(object("value", i));
                        sections.add(object("title", s.title, "items", items));
                    }
                    doc.put("sections", sections);
                }
                docs.add(doc);
            }
            if (!docs.isEmpty()) results.add(object("name", g.group, "documents", docs));
        }
        if (!id.isEmpty() && results.isEmpty()) return error("404", "Documento non trovato");
        return object("status", "200", "what", what.isEmpty() ? null : what, "resultsNumber", results.size(),
                "resultsInPage", results.size(), "currentPage", 1, "results", results);
    }

    // ---- lbs: place autocomplete ----

    /** {"<typed text>": [{"loc": "..."}]}: cities for "com", cities and streets for "dv" (nearest first with loclon/loclat). */
    Map<String, Object> autocomplete(Map<String, String> q) {
        boolean citiesOnly = q.containsKey("com");
        String typed = citiesOnly ? param(q, "com") : param(q, "dv"), t = fold(typed);
        Float lon = num(param(q, "loclon")), lat = num(param(q, "loclat"));
        List<String> out = new ArrayList<>();
        List<City> cities = new ArrayList<>(data.cities);
        if (lon != null && lat != null) cities.sort(Comparator.comparingInt(c -> meters(c.lon, c.lat, lon, lat)));
        for (City c : cities) if (!t.isEmpty() && fold(c.name).startsWith(t)) out.add(c.name + " (" + c.pr + ")");
        if (!citiesOnly && t.length() >= 2) {
            for (Entry e : data.entries) {
                String s = streetName(e.addr) + ", " + e.city + " (" + city(e.city).pr + ")";
                if (fold(s).contains(t) && !out.contains(s)) out.add(s);
            }
        }
        List<Object> locs = new ArrayList<>();
        for (String s : out.subList(0, Math.min(10, out.size()))) locs.add(object("loc", s));
        return object(typed, locs);
    }

    // ---- helpers ----

    Where where(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        Where w = new Where();
        w.text = text.trim();
        if (fold(w.text).equals("posizione attuale")) return null;
        if (fold(w.text).equals("italia")) { w.national = true; return w; }
        Matcher mt = WHERE.matcher(w.text);
        mt.matches();
        String name = fold(mt.group(1)).trim(), pr = mt.group(2);
        String rest = mt.group(3);
        List<City> exact = new ArrayList<>(), starts = new ArrayList<>();
        for (City c : data.cities) {
            if (pr != null && !c.pr.equalsIgnoreCase(pr)) continue;
            if (fold(c.name).equals(name) || c.zips.contains(name)) exact.add(c);
            else if (!name.isEmpty() && fold(c.name).startsWith(name)) starts.add(c);
        }
        List<City> hit = exact.isEmpty() ? starts : exact;
        if (hit.size() == 1) w.city = hit.get(0);
        else if (hit.size() > 1) w.ambiguous = hit;
        if (rest != null) w.street = street(rest);
        return w;
    }

    private Map<String, Object> place(City c, String zip, String address) {
        return object("codLoc", c.code, "city", loc(c.name, c.code), "province", loc(c.pr, null), "region", loc(c.region, null),
                "country", loc("Italia", "IT"), "zip", zip, "caplist", c.zips, "address", address,
                "longitude", c.lon, "latitude", c.lat, "prefixes", list(object("type", "from_italy", "value", c.area)));
    }

    private String image(int width, int height, String key) {
        return base + "/staticmap?xpix=" + width + "&ypix=" + height + "&cs=" + key;
    }

    private static Map<String, Object> loc(String description, String code) {
        return object("description", description, "code", code);
    }

    static Map<String, Object> error(String status, String message) {
        return object("status", status, "message", message);
    }

    private Entry find(String id) {
        for (Entry e : data.entries) if (e.id.equalsIgnoreCase(id)) return e;
        return null;
    }

    private City city(String name) {
        for (City c : data.cities) if (fold(c.name).equals(fold(name))) return c;
        return null;
    }

    private City nearestCity(float lon, float lat) {
        City best = null;
        for (City c : data.cities) if (best == null || meters(c.lon, c.lat, lon, lat) < meters(best.lon, best.lat, lon, lat)) best = c;
        return best;
    }

    private Spam spam(String tel) {
        for (Spam s : data.spam) if (s.tel.equals(tel)) return s;
        for (Entry e : data.entries) if (e.spam && hasPhone(e, tel)) { Spam s = new Spam(); s.tel = tel; s.cat = e.cat; return s; }
        return null;
    }

    private static boolean hasPhone(Entry e, String digits) {
        for (String ph : e.phones) if (ph.substring(ph.indexOf(':') + 1).equals(digits)) return true;
        return false;
    }

    private static String phoneOfType(Entry e, String type) {
        for (String ph : e.phones) if (ph.startsWith(type + ":")) return ph.substring(type.length() + 1);
        return null;
    }

    /** "+39 02 8645 1201" and "0039028645..." become the national number "0286451201". */
    static String phoneDigits(String tel) {
        String d = tel.replaceAll("\\D", "");
        if (d.startsWith("0039")) return d.substring(4);
        if (d.startsWith("39") && d.length() >= 11) return d.substring(2);
        return d;
    }

    private static boolean matches(Entry e, String what) {
        return allWords(e.name + " " + (e.cat == null ? "" : e.cat) + " " + (e.kw == null ? "" : String.join(" ", e.kw)), what);
    }

    private static boolean allWords(String text, String what) {
        String t = fold(text);
        for (String word : fold(what).split("[^a-z0-9]+")) if (!word.isEmpty() && !t.contains(word)) return false;
        return true;
    }

    private static String chainName(Entry e) {
        int dash = e.name.indexOf(" - ");
        return dash > 0 ? e.name.substring(0, dash) : e.name;
    }

    /** The street of an address, folded, without the house number: "Via Larga 2" gives "via larga". */
    static String street(String address) {
        return fold(streetName(address));
    }

    private static String streetName(String address) {
        return address.replaceAll("[\\s,]+\\d+\\w?$", "").trim();
    }

    static String fold(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ITALIAN).trim();
    }

    static int meters(float lon1, float lat1, float lon2, float lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return (int) Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
    }

    private static String param(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    private static Float num(String s) {
        try {
            return s.isEmpty() ? null : Float.valueOf(s);
        } catch (NumberFormatException e) {
            return null; // "null" is sent when the position is unknown
        }
    }

    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** An ordered JSON object from key/value pairs; null values are left out. */
    static Map<String, Object> object(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        for (Object o : items) l.add(o);
        return l;
    }
}
