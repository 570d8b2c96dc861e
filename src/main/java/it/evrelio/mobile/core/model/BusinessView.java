/*
 * Bean bound by Simple XML from the optional elements url, id and thumb, with a getter and setter
 * for each. A missing element leaves its field null. The public no-argument constructor lets the
 * binder create instances.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * A street-level panorama of a business: its link, its panorama id and its thumbnail.
 */
public class BusinessView implements Serializable {

	private static final long serialVersionUID = -5960707044393614337L;

	@Element(required = false)
	private String url;
	@Element(required = false)
	private String id;
	@Element(required = false)
	private String thumb;

	public BusinessView() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

}
