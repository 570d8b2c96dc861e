/*
 * Describes a route between two endpoints as a travel type, a total distance and time, and an
 * ordered list of steps with a cursor. The cursor moves through the steps with wraparound. The
 * format methods turn distance and time into display text, and ends2Json writes both endpoints as
 * a JSON array.
 */
package it.evrelio.core.model;

import it.evrelio.mobile.core.model.FullResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Route implements Serializable {

	private static final long serialVersionUID = -358890072751787916L;

	public static enum Type {
		percorsoVeloce, 
		percorsoCorto, 
		percorsoAPiedi, 
		percorsoNoPedaggio
	};

	private Type type;

	/**
	 * Metres, as getFormattedDistance reads it.
	 */
	private int distance;

	/**
	 * Seconds, as getFormattedTime reads it.
	 */
	private int time;

	private FullResult from;
	
	private FullResult to;

	private List<FullResult> steps;

	private int index;

	public Route() {
		this(Type.percorsoVeloce);
	}

	public Route(Type type) {
		this.type = type;
		steps = new ArrayList<FullResult>();
	}

	public Route(Type type, FullResult from, FullResult to) {
		this(type);
		setFrom(from);
		setTo(to);
	}

	public Route(Type type, Float fromLongitude, Float fromLatitude, Float toLongitude, Float toLatitude) {
		this(type);
		setFrom(fromLongitude, fromLatitude);
		setTo(toLongitude, toLatitude);
	}

	public Type getType() {
		return type;
	}


	public void setType(Type type) {
		this.type = type;
	}


	public int getDistance() {
		return distance;
	}


	public void setDistance(int distance) {
		this.distance = distance;
	}


	public int getTime() {
		return time;
	}


	public void setTime(int time) {
		this.time = time;
	}


	public FullResult getFrom() {
		return from;
	}


	public void setFrom(FullResult from) {
		this.from = from;
	}


	/**
	 * Wraps bare coordinates in a FullResult tagged as the start point; setTo does the same with
	 * the end tag.
	 */
	public void setFrom(Float fromLongitude, Float fromLatitude) {
		FullResult place = new FullResult();
		place.setLongitude(fromLongitude);
		place.setLatitude(fromLatitude);
		place.setType(FullResult.Type.from);
		from = place;
	}

	public FullResult getTo() {
		return to;
	}

	public void setTo(FullResult to) {
		this.to = to;
	}


	public void setTo(Float toLongitude, Float toLatitude) {
		FullResult place = new FullResult();
		place.setLongitude(toLongitude);
		place.setLatitude(toLatitude);
		place.setType(FullResult.Type.to);
		to = place;
	}

	/**
	 * Steps back, wrapping from the first step to the last.
	 */
	public void previousStep() {
		index = (index > 0) ? index - 1 : steps.size() - 1;
	}

	/**
	 * Steps forward, wrapping from the last step to the first; on an empty list size - 1 is -1, so
	 * the index resets to 0.
	 */
	public void nextStep() {
		index = (index < steps.size() - 1) ? index + 1 : 0;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * On an empty list, or with an index set outside the list, steps.get throws
	 * IndexOutOfBoundsException.
	 */
	public FullResult getCurrentStep() {
		return steps.get(index);
	}

	public void add(FullResult step) {
		steps.add(step);
	}

	public boolean isEmpty() {
		return steps.isEmpty();
	}

	public String getFormattedDistance() {
		// Below 1000 it prints whole metres; otherwise it prints kilometres with one truncated
		// decimal, e.g. 1250 gives 1 and 250/100 = 2, so "1.2Km".
		return distance < 1000 ? Integer.toString(distance % 1000) + "m" : Integer.toString(distance / 1000) + "." + Integer.toString((distance % 1000) / 100) + "Km";
	}

	public String getFormattedTime() {
		// Splits seconds into zero-padded hh:mm:ss, e.g. 3725 gives 1 h with a remainder of 125,
		// so 2 min 5 s, printed "01:02:05".
		int hr = time / 3600;
		int hm = time % 3600;
		int mn = hm / 60;
		int sc = hm % 60;

		return ((hr < 10) ? "0" : "") + Integer.toString(hr)
				+ ":" + ((mn < 10) ? "0" : "") + Integer.toString(mn)
				+ ":" + ((sc < 10) ? "0" : "") + Integer.toString(sc);
	}

	public String result2Json(FullResult result) {
		return "{\"type\" : \"" + result.getType() + "\", \"lon\" : " + result.getLongitude() + ", \"lat\" : " + result.getLatitude() + "}"; 
	}

	public String ends2Json() {
		return "[" + result2Json(from) + ", " + result2Json(to) + "]";
	}
}
