package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * One opening span of a Date: the part of the day and its start and end times, in that order.
 * In XML: <times span="morning"><time><value>..</value></time><time>..</time></times>.
 */
public class Times implements Serializable {

	private static final long serialVersionUID = 6151738016424768707L;

	public enum Span {
		morning, afternoon, evening
	}

	@Attribute(required = false)
	private Span span;
	@ElementList(inline = true, entry = "time", required = false)
	private ArrayList<Time> times;

	public Span getSpan() {
		return span;
	}

	public void setSpan(Span span) {
		this.span = span;
	}

	public ArrayList<Time> getTimes() {
		return times;
	}

}
