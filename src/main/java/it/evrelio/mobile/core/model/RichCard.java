package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * An image or link card: the address of the full content and of its thumbnail.
 */
public class RichCard implements Serializable {

	private static final long serialVersionUID = 3313624407390457016L;

	@Element(required = false)
	private String url;
	@Element(required = false)
	private String thumb;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

}
