package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * A social network page of a result. In XML each one is a url entry with the network as an
 * attribute, for example <url type="facebook">https://...</url>.
 */
public class SocialNetwork implements Serializable {

	private static final long serialVersionUID = 8391842411530262851L;

	public enum Type {
		facebook, twitter, gplus, youtube, linkedin, instagram, pinterest
	}

	@Attribute(required = false)
	private Type type;
	@Text(required = false)
	private String url;

	public SocialNetwork() {
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
