/*
 * Holds a cinema's address, city and coordinates as read by Simple XML. Each element is optional,
 * so a missing one leaves its field null. Only the coordinates can be changed after reading.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * A cinema where a film is shown. Coordinates come as text, as Position reads them.
 */
public class Theater implements Serializable {

	private static final long serialVersionUID = -1316364052426870719L;

	@Element(required = false)
	private String address;
	@Element(required = false)
	private String city;
	/**
	 * Kept as a String, unlike the Float coordinates of Result, so no number is parsed here and a
	 * caller does the conversion.
	 */
	@Element(required = false)
	private String longitude;
	@Element(required = false)
	private String latitude;

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

}
