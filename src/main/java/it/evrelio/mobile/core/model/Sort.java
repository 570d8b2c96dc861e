package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * A sort order the server offers for a listing, with the request URL that asks for it.
 */
public class Sort implements Serializable {

	private static final long serialVersionUID = 1840355950722003227L;

	/**
	 * gps, address, city and national sort by distance from the searched point; each tells what
	 * that point was.
	 */
	public enum Id {
		relevance, gps, address, city, national, name, namedesc, distance
	}

	@Element(required = false)
	private Id id;
	@Element(required = false)
	private String url;

	public Sort() {
	}

	public Sort(Id id, String url) {
		this.id = id;
		this.url = url;
	}

	public Id getId() {
		return id;
	}

	public void setId(Id id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
