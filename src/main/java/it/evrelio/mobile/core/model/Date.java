/*
 * Models one day in an opening schedule, mapped to XML with Simple XML annotations. It carries an
 * opening-day flag, an optional extra-opening flag, the calendar date converted by DateConverter,
 * a list of day kinds, and an inline list of Times entries. Ordering, before and after all compare
 * only the wrapped java.util.Date.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.model.convert.DateConverter;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.convert.Convert;

public class Date implements Serializable, Comparable<Date> {

	public enum Type {

		working_day, sunday, new_years_day, epiphany, easter, easter_monday, april_25, may_1, june_2, august_15, all_saints_day,
		december_8, christmas, december_26;

	}

	private static final long serialVersionUID = 61983669631522960L;

	public boolean isOpeningDay() {
		return openingDay;
	}

	public void setOpeningDay(boolean openingDay) {
		this.openingDay = openingDay;
	}

	public boolean isExtraOpening() {
		// An absent attribute (null) counts as false; getIsExtraOpening still exposes the null.
		return isExtraOpening != null && isExtraOpening;
	}

	public Boolean getIsExtraOpening() {
		return isExtraOpening;
	}

	public void setExtraOpening(Boolean extraOpening) {
		this.isExtraOpening = extraOpening;
	}

	public java.util.Date getValue() {
		return value;
	}

	public void setValue(java.util.Date value) {
		this.value = value;
	}

	public ArrayList<it.evrelio.mobile.core.model.Date.Type> getTypes() {
		return types;
	}

	public void setTypes(ArrayList<it.evrelio.mobile.core.model.Date.Type> types) {
		this.types = types;
	}

	public void addType(it.evrelio.mobile.core.model.Date.Type type) {
		// Lists are created lazily, so getTypes and getTimes return null until the first add or
		// set.
		if (types == null) {
			types = new ArrayList<it.evrelio.mobile.core.model.Date.Type>();
		}
		types.add(type);
	}

	public ArrayList<Times> getTimes() {
		return times;
	}

	public void setTimes(ArrayList<Times> times) {
		this.times = times;
	}

	public void addTimes(Times times) {
		if (this.times == null) {
			this.times = new ArrayList<Times>();
		}
		this.times.add(times);
	}

	public boolean before(Date d) {
		// before, after and compareTo all need value set on both dates.
		return value.before(d.value);
	}

	public boolean after(Date d) {
		return value.after(d.value);
	}

	@Attribute(required = false)
	private boolean openingDay;
	@Attribute(name = "is_extra_opening", required = false)
	private Boolean isExtraOpening;

	@Element(required = false)
	@Convert(DateConverter.class)
	private java.util.Date value;

	@ElementList(entry = "type", required = false)
	private ArrayList<Type> types;
	/**
	 * inline = true puts the Times elements directly under the date element, with no wrapping list
	 * element.
	 */
	@ElementList(inline = true, required = false)
	private ArrayList<Times> times;

	@Override
	public int compareTo(Date another) {
		return value.compareTo(another.value);
	}

}
