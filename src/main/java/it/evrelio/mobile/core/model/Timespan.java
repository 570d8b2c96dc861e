/*
 * Holds the times of one part of a day as plain strings. They are either read from XML as inline
 * time entries or built in code through the Type constructor and addTime.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * Opening hours of one part of a Day: the start and end times as text.
 */
public class Timespan implements Serializable {

	private static final long serialVersionUID = -4386802373577402542L;

	public enum Type {
		morning, afternoon, evening
	}

	@Attribute(required = false)
	private Type type;
	@ElementList(inline = true, entry = "time", required = false)
	private ArrayList<String> times;

	public Timespan() {
	}

	public Timespan(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public ArrayList<String> getTimes() {
		return times;
	}

	/**
	 * The list is created on the first add because the Type constructor leaves it null, so
	 * getTimes returns null until a time is added.
	 */
	public void addTime(String time) {
		if (times == null)
			times = new ArrayList<String>();
		times.add(time);
	}

}
