/*
 * Describes a place for Simple XML mapping, with every field optional on read. It holds street
 * details, a ladder of Location levels from fraction to country, coordinates, an offset and a list
 * of dialling prefixes. Each Location keeps a description as element text and codes as attributes.
 * The String setters build a Location from a description alone. isComplete and toString read only
 * the city and province levels.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Text;

public class Place implements Serializable {

	private static final long serialVersionUID = -2303493277656270107L;

	/**
	 * The city pattern is one letter from A to Y followed by three digits. The country pattern
	 * needs a leading Z, so no code fits both. Neither pattern is anchored: find also hits inside
	 * longer strings, while matches needs the whole string.
	 */
	public static final Pattern PATTERN_CITY_CODE = Pattern.compile("[A-Y]\\d{3}");
	public static final Pattern PATTERN_COUNTRY_CODE = Pattern.compile("Z\\d{3}");

	@Element(required = false)
	private String codLoc;

	@ElementList(required = false)
	private ArrayList<String> caplist;

	@Element(required = false)
	private String civic;

	@Element(required = false)
	private String address;

	@Element(required = false)
	private String zip;

	@Element(required = false)
	private Location fraction;

	@Element(required = false)
	private Location city;

	@Element(required = false)
	private Location province;

	@Element(required = false)
	private Location region;

	@Element(required = false)
	private Location country;

	@Element(required = false)
	private Integer offset;

	@Element(required = false)
	private Float longitude;

	@Element(required = false)
	private Float latitude;

	@ElementList(required = false)
	private ArrayList<Prefix> prefixes;

	public Place() {
		super();
	}

	public String getCodLoc() {
		return codLoc;
	}

	public void setCodLoc(String codLoc) {
		this.codLoc = codLoc;
	}

	public ArrayList<String> getCaplist() {
		return caplist;
	}

	public void setCaplist(ArrayList<String> caplist) {
		this.caplist = caplist;
	}

	public String getCivic() {
		return civic;
	}

	public void setCivic(String civic) {
		this.civic = civic;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public Location getFraction() {
		return fraction;
	}

	public void setFraction(String description) {
		this.fraction = new Location(description);
	}

	public void setFraction(Location fraction) {
		this.fraction = fraction;
	}

	public Location getCity() {
		return city;
	}

	/**
	 * Replaces any existing city along with its code attributes; the other String setters do the
	 * same for their level.
	 */
	public void setCity(String description) {
		this.city = new Location(description);
	}

	public void setCity(Location city) {
		this.city = city;
	}

	public Location getProvince() {
		return province;
	}

	public void setProvince(String description) {
		this.province = new Location(description);
	}

	public void setProvince(Location province) {
		this.province = province;
	}

	public Location getRegion() {
		return region;
	}

	public void setRegion(String description) {
		this.region = new Location(description);
	}

	public void setRegion(Location region) {
		this.region = region;
	}

	public Location getCountry() {
		return country;
	}

	public void setCountry(String description) {
		this.country = new Location(description);
	}

	public void setCountry(Location country) {
		this.country = country;
	}

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public ArrayList<Prefix> getPrefixes() {
		return prefixes;
	}

	public void setPrefixes(ArrayList<Prefix> prefixes) {
		this.prefixes = prefixes;
	}

	/**
	 * The new Prefix has only its value set, and its type stays null.
	 */
	public void addPrefix(String prefix) {
		Prefix p = new Prefix();
		p.setValue(prefix);
		this.addPrefix(p);
	}

	/**
	 * The list stays null until the first add creates it, so getPrefixes can return null.
	 */
	public void addPrefix(Prefix prefix) {
		if (this.prefixes == null) {
			this.prefixes = new ArrayList<Place.Prefix>();
		}
		this.prefixes.add(prefix);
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
	 * Needs both city and province present with a non-empty description; the other levels are not
	 * checked.
	 */
	public boolean isComplete() {
		return this.city != null && !this.city.isEmpty() && this.province != null && !this.province.isEmpty();
	}

	public String toString() {
		return this.toString(true);
	}

	/**
	 * Locations print as their description. City Milano, province MI, address Via Roma and civic 1
	 * give "Milano (MI), Via Roma 1". A null city prints as "null", and civic is appended even
	 * when there is no address.
	 */
	public String toString(boolean withDetails) {
		String output = city + (province != null ? " (" + province + ")" : "");
		if (withDetails) {
			if (address != null)
				output += ", " + address;
			if (civic != null)
				output += " " + civic;
		}
		return output;
	}

	/**
	 * Simple XML maps description to the element text and the other three fields to attributes;
	 * isEmpty looks only at the description.
	 */
	public static class Location implements Serializable {

		private static final long serialVersionUID = -646344576654894369L;

		@Attribute(required = false)
		private String extDescription;

		@Attribute(required = false)
		private String code;

		@Attribute(required = false)
		private String lbscode;

		@Text(required = false)
		private String description;

		public Location() {

		}

		public Location(String description) {
			this.description = description;
		}

		public String getExtDescription() {
			return extDescription;
		}

		public void setExtDescription(String extDescription) {
			this.extDescription = extDescription;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getLbscode() {
			return lbscode;
		}

		public void setLbscode(String lbscode) {
			this.lbscode = lbscode;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public boolean isEmpty() {
			return Utils.isEmpty(this.description);
		}

		public String toString() {
			return this.description;
		}

	}

	/**
	 * A dialling prefix: the value is the element text and the optional type attribute is
	 * from_italy or to_italy.
	 */
	public static class Prefix implements Serializable {

		private static final long serialVersionUID = 6466144526024838114L;

		public static enum Type {
			from_italy, to_italy
		}

		@Attribute(required = false)
		private Type type;

		@Text(required = false)
		private String value;

		public Prefix() {
			super();
		}

		public Prefix(Type type, String value) {
			this.setType(type);
			this.setValue(value);
		}

		public Type getType() {
			return type;
		}

		public void setType(Type type) {
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

}
