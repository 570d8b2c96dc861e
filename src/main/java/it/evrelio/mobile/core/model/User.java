package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * The signed-in user. SessionManager stores it as JSON; analytics send its id.
 */
public class User implements Serializable {

	private static final long serialVersionUID = -7412957700519408263L;

	@Element(required = false)
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
