package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * A filter the server offers for a listing; its name goes back as filterby.
 */
public class Filter implements Serializable {

	private static final long serialVersionUID = -4755105733010453367L;

	@Element(required = false)
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
