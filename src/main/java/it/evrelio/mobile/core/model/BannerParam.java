/*
 * Simple XML maps the optional child elements categoria, catgeo and catgeo2 onto read-only fields.
 * A missing element leaves its field null.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * Targeting values a listing gives to the ad requests.
 */
public class BannerParam implements Serializable {

	private static final long serialVersionUID = -2900479350935425283L;

	@Element(required = false)
	private String categoria;
	@Element(required = false)
	private String catgeo;
	@Element(required = false)
	private String catgeo2;

	public String getCategoria() {
		return categoria;
	}

	public String getCatgeo() {
		return catgeo;
	}

	public String getCatgeo2() {
		return catgeo2;
	}

}
