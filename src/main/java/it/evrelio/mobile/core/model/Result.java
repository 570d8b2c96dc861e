package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A result as a list shows it: identity, address, link, logo and position. FullResult and Seo add
 * the rest. The url is a relative request URL, such as detailpb?id=..., that Request.fromUrl reads.
 */
@Root(name = "result")
public class Result implements Serializable {

	private static final long serialVersionUID = -2486710232391431236L;

	@Element(required = false)
	protected String id;
	@Element(required = false)
	protected String name;
	@Element(required = false)
	protected String address;
	@Element(required = false)
	protected String url;
	@Element(required = false)
	protected String logo;
	@Element(required = false)
	protected String description;
	/**
	 * The category text is the element text, as in <category code="..">Pizzerie</category>.
	 */
	@Element(required = false)
	protected Place.Location category;
	@Element(required = false)
	protected Float longitude;
	@Element(required = false)
	protected Float latitude;

	public Result() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogo() {
		return logo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Place.Location getCategory() {
		return category;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	/**
	 * A plain result is never a priority result; FullResult reads its own flag.
	 */
	public boolean isPriority() {
		return false;
	}

}
