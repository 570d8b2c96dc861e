package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * The mobile app of a business: the address of its store page.
 */
public class MobileApp implements Serializable {

	private static final long serialVersionUID = 2212440412924930915L;

	@Element(required = false)
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
