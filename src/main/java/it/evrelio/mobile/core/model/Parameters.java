/*
 * Keeps a mutable map of string request parameters. Simple XML writes the map as inline param
 * entries keyed by an attribute. The map can also be turned into a separator-joined key=value
 * string and read back, with optional UTF-8 URL coding. Reads go through get, which maps a missing
 * or empty value to a default, so has, the search-kind checks and the computed what/where values
 * all treat an empty value as absent. Equality and hashing follow the map contents alone.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.ElementMap;

public class Parameters implements Serializable {

	private static final long serialVersionUID = 9199012745236965536L;

	/**
	 * Both toString and fromString hand this to String methods that read it as a regular
	 * expression, where "&" matches literally.
	 */
	public final static String SEPARATOR = "&";
	public final static String ENCODING = "UTF-8";

	@ElementMap(entry = "param", key = "key", attribute = true, inline = true, required = false)
	private Map<String, String> params = new HashMap<String, String>();

	public Parameters() {
		super();
	}

	public Parameters(Map<String, String> params) {
		this();
		merge(params);
	}

	public String get(String key) {
		return this.get(key, "");
	}

	/**
	 * Falls back to defaultValue whenever Utils.isEmpty reports the stored value empty, so a key
	 * holding "" reads like a missing one. The one-argument form passes "" as the default, so
	 * callers such as isNationalSearch never meet null.
	 */
	public String get(String key, String defaultValue) {
		String value = params.get(key);
		return Utils.isEmpty(value) ? defaultValue : value;
	}

	public String remove(String key) {
		return this.remove(key, "");
	}

	public String remove(String key, String defaultValue) {
		String value = params.remove(key);
		return Utils.isEmpty(value) ? defaultValue : value;
	}

	/**
	 * A null value removes the key: a key without value reads as missing anyway, and JSON drops
	 * it, so a stored request still equals the one it was made from.
	 */
	public Parameters set(String key, String value) {
		if (value == null)
			params.remove(key);
		else
			params.put(key, value);
		return this;
	}

	/**
	 * If oldKey is missing, get returns "", and newKey is stored with that empty string, which has
	 * still reports as absent. Renaming a key onto itself deletes it, because remove runs after
	 * set.
	 */
	public Parameters rename(String oldKey, String newKey) {
		this.set(newKey, this.get(oldKey));
		this.remove(oldKey);
		return this;
	}

	public boolean has(String key) {
		return params.containsKey(key) && Utils.isNotEmpty(params.get(key));
	}

	public Parameters merge(Parameters params) {
		this.params.putAll(params.params);
		return this;
	}

	public Parameters merge(Map<String, String> params) {
		this.params.putAll(params);
		return this;
	}

	public Parameters merge(String s) {
		return this.merge(Parameters.fromString(s));
	}

	public Set<String> getAllKeys() {
		return this.params.keySet();
	}

	public boolean isEmpty() {
		return params.isEmpty();
	}

	public boolean isWhereSearch() {
		String where = this.get("where");
		return Utils.isNotEmpty(where) && !where.equals("posizione attuale");
	}

	public boolean isNationalSearch() {
		return this.get("where").equalsIgnoreCase("italia");
	}

	public boolean isGPSSearch() {
		return Utils.isNotEmpty(this.get("lon")) && Utils.isNotEmpty(this.get("lat"));
	}

	public boolean isGPSOnlySearch() {
		return this.isGPSSearch() && !this.isWhereSearch();
	}

	public boolean isBoundSearch() {
		return Utils.isNotEmpty(this.get("xmin")) && Utils.isNotEmpty(this.get("ymin")) && Utils.isNotEmpty(this.get("xmax")) && Utils.isNotEmpty(this.get("ymax"));
	}

	public boolean isPolygonSearch() {
		return Utils.isNotEmpty(this.get("polygon"));
	}

	public boolean isAddressSearch() {
		return Utils.isNotEmpty(this.get("address"));
	}

	public boolean isEmptyWhereSearch() {
		return !isWhereSearch() && !isNationalSearch() && !isGPSSearch() && !isBoundSearch() && !isPolygonSearch() && !isAddressSearch();
	}

	/**
	 * Priority is descVcc, then typedwhat, then what, else null. The inner defaults are worked out
	 * first, so {typedwhat=pizz, what=pizza} gives "pizz".
	 */
	public String getComputedWhat() {
		return this.get("descVcc", this.get("typedwhat", this.get("what", null)));
	}

	/**
	 * typedwhere wins when it is set. Otherwise where is returned, except that "posizione attuale"
	 * becomes null and a missing where gives "" through get.
	 */
	public String getComputedWhere() {
		String where = this.get("where");
		return this.get("typedwhere", where.equals("posizione attuale") ? null : where);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Parameters)) {
			return false;
		} else {
			Parameters other = (Parameters) obj;
			return this.params.equals(other.params);
		}
	}

	@Override
	public int hashCode() {
		return params.hashCode();
	}

	@Override
	public String toString() {
		return this.toString(true, SEPARATOR);
	}

	public String toString(boolean encode) {
		return this.toString(encode, SEPARATOR);
	}

	/**
	 * Key order follows HashMap iteration and is not fixed. Each value goes through get, then
	 * URLEncoder when encode is set; if the encoding is refused, the raw value is kept.
	 * {what=pizza e birra} builds "&what=pizza+e+birra", and the first separator is then cut off.
	 * An empty map gives "".
	 */
	public String toString(boolean encode, String separator) {
		String url = "";
		for (String key : params.keySet()) {
			String param = this.get(key);

			if (encode) {
				try {
					param = URLEncoder.encode(param, ENCODING);
				} catch (UnsupportedEncodingException e) {
				}
			}

			url += separator + key + "=" + param;
		}

		// rimuovo il separatore all'inizio della stringa
		url = url.replaceFirst(separator, "");

		return url;
	}

	public static Parameters fromString(String s) {
		return fromString(s, true, SEPARATOR);
	}

	public static Parameters fromString(String s, boolean decode) {
		return fromString(s, decode, SEPARATOR);
	}

	/**
	 * Each piece is split on "=" and kept only when text follows the key, so "a" and "a=" are
	 * dropped; a piece with several "=" keeps only the text up to the second one. Values go
	 * through set, so a later duplicate key overwrites an earlier one.
	 */
	public static Parameters fromString(String s, boolean decode, String separator) {
		Parameters params = new Parameters();
		String[] paramsArray = s.split(separator);
		for (int i = 0; i < paramsArray.length; i++) {
			String[] tmp = paramsArray[i].split("=");
			if (tmp.length > 1) {
				String key = tmp[0];
				String value = tmp[1];
				if (decode) {
					try {
						value = URLDecoder.decode(value, Parameters.ENCODING);
					} catch (UnsupportedEncodingException | IllegalArgumentException e) {
						// A "%" without two hex digits after it: the value is kept as written
					}
				}
				params.set(key, value);
			}
		}
		return params;
	}

}
