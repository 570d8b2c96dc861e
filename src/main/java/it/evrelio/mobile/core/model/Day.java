/*
 * Holds one day of a schedule as a Simple XML bound value: an opening flag, an open/closed state,
 * a string key and up to three timespans. The Date setter turns a date into that key through
 * Utils.parseDate, and compareTo orders days by the key.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementArray;

public class Day implements Serializable, Comparable<Day> {
	
	private static final long serialVersionUID = 61983669631522960L;
	
	public static enum State {
		open, closed
	}

	@Attribute(required = false)
	private boolean openingDay = false;
	@Attribute(required = false)
	private State state;
	@Attribute(required = false)
	private String value;
	@ElementArray(required = false)
	private Timespan[] timespans;

	public boolean isOpeningDay() {
		return this.openingDay;
	}

	public void setOpeningDay(boolean openingDay) {
		this.openingDay = openingDay;
	}

	public State getState() {
		return this.state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValue(Date date) {
		this.value = Utils.parseDate(date);
	}

	public Timespan[] getTimespans() {
		return this.timespans;
	}

	public void setTimespans(Timespan[] timespans) {
		this.timespans = timespans;
	}

	/**
	 * Creates the three default slots on first use, then puts the timespan into the slot for its
	 * type (morning at 0, afternoon at 1, evening at 2), replacing whatever was there.
	 */
	public void addTimespan(Timespan timespan) {
		if (this.timespans == null)
			this.timespans = new Timespan[] { new Timespan(Timespan.Type.morning), new Timespan(Timespan.Type.afternoon),
					new Timespan(Timespan.Type.evening) };
		switch (timespan.getType()) {
		case morning:
			this.timespans[0] = timespan;
			break;
		case afternoon:
			this.timespans[1] = timespan;
			break;
		case evening:
			this.timespans[2] = timespan;
			break;
		default:
			break;
		}
	}

	/**
	 * Plain String comparison of the value keys; a day whose value is still null throws
	 * NullPointerException here.
	 */
	@Override
	public int compareTo(Day another) {
		return this.value.compareTo(another.value);
	}

}
