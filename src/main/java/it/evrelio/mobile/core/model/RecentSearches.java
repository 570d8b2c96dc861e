/*
 * Keeps a most-recent-first list of Request objects bounded by limit. The list round-trips through
 * XML with Simple, where RequestConverter writes each Request, and through JSON with Gson plus the
 * GsonFire exposed-method option. The list field is null until first use, so isEmpty, getAll and
 * addRecentSearch each create it before touching it. XML read and write failures are printed and
 * give a null result.
 */
package it.evrelio.mobile.core.model;

import com.google.gson.Gson;

import io.gsonfire.GsonFireBuilder;

import it.evrelio.mobile.core.model.convert.RequestConverter;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;

@Root(name = "recent-searches")
public class RecentSearches implements Serializable {

	private static final long serialVersionUID = 2800725976587366573L;

	private final static int RECENT_SEARCHES_LIMIT = 10;

	/**
	 * Written as an XML attribute and restored by both fromXml and fromJson, so a saved list keeps
	 * the bound it was built with.
	 */
	@Attribute
	private int limit;

	@ElementList(required = false, inline = true)
	@Convert(RequestConverter.class)
	private ArrayList<Request> recentSearches;

	public RecentSearches() {
		this(RecentSearches.RECENT_SEARCHES_LIMIT);
	}

	public RecentSearches(int limit) {
		super();
		this.limit = limit;
	}

	public boolean isEmpty() {
		if (recentSearches == null)
			recentSearches = new ArrayList<Request>();
		return recentSearches.isEmpty();
	}

	public ArrayList<Request> getAll() {
		if (recentSearches == null)
			recentSearches = new ArrayList<Request>();
		return recentSearches;
	}

	/**
	 * A request already stored, matched with Request.equals, is moved to the front instead of
	 * added twice. After the insert, a size at or over limit drops the entry at index limit-1.
	 * With limit 10, the tenth search makes the size 10 and the entry at index 9 goes, leaving 9.
	 */
	public RecentSearches addRecentSearch(Request request) {
		if (recentSearches == null)
			recentSearches = new ArrayList<Request>();
		int index = recentSearches.indexOf(request);
		if (index > -1)
			recentSearches.remove(request);
		recentSearches.add(0, request);
		if (recentSearches.size() >= limit)
			recentSearches.remove(limit - 1);
		return this;
	}

	public String toXml() {
		Strategy xmlStrategy = new AnnotationStrategy();

		Serializer xmlSerializer = new Persister(xmlStrategy);

		StringWriter xmlWriter = new StringWriter();

		String xml;

		try {
			xmlSerializer.write(this, xmlWriter);

			xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + xmlWriter.toString().replaceAll(">\\s*<", "><");

		} catch (Exception e) {
			xml = null;
			e.printStackTrace();
		}

		return xml;
	}

	public String toJson() {
		Gson gson = new GsonFireBuilder().enableExposeMethodResult().createGson();
		return gson.toJson(this);
	}

	public static RecentSearches fromXml(String xml) {
		return (RecentSearches) RecentSearches.fromXml(xml, RecentSearches.class);
	}

	/**
	 * Uses hyphen-style names and a non-strict read, so elements and attributes with no matching
	 * field are ignored. On failure it returns null, which fromXml passes on through the cast.
	 */
	protected static Object fromXml(String xml, Class<?> clazz) {
		Strategy xmlStrategy = new AnnotationStrategy();

		Format format = new Format(new HyphenStyle());

		Serializer xmlSerializer = new Persister(xmlStrategy, format);

		StringReader xmlReader = new StringReader(xml);

		Object object;

		try {
			object = xmlSerializer.read(clazz, xmlReader, false);

		} catch (Exception e) {
			object = null;
			e.printStackTrace();
		}

		return object;
	}

	public static RecentSearches fromJson(String json) {
		return (RecentSearches) RecentSearches.fromJson(json, RecentSearches.class);
	}

	public static Object fromJson(String json, Class<?> clazz) {
		Gson gson = new GsonFireBuilder().enableExposeMethodResult().createGson();
		return gson.fromJson(json, clazz);
	}

	/**
	 * Adds two searches, then writes the list out and reads it back through XML and JSON, printing
	 * each result.
	 */
	public static void main(String[] args) {
		RecentSearches rs = new RecentSearches();

		rs.addRecentSearch(Request.fromUrl("searchpg?what=pizza&where=milano"));
		rs.addRecentSearch(Request.fromUrl("searchpb?what=mistretta&where=torino"));

		String xml = rs.toXml();

		System.out.println(xml);

		RecentSearches rs2XML = RecentSearches.fromXml(xml);

		System.out.println(rs2XML);

		RecentSearches rs2JSON = RecentSearches.fromJson(rs.toJson());

		System.out.println(rs2JSON);
	}

}
