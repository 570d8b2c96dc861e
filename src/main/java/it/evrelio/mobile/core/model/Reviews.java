/*
 * Holds a rating summary with its comments, mapped to XML by Simple XML annotations: total and
 * average are written as attributes and mirrored into legacy total and average elements, and each
 * Review is an inline comment element. setTotal and setAverage write both copies, and recalculate
 * derives them from the comments' votes.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class Reviews implements Serializable {
	
	private static final long serialVersionUID = -1191227875962623646L;

	public enum Access {
		rw,
		ro,
		none
	}
	
	/**
	 * Legacy fields, kept in sync with total and average
	 */
	@Element(name = "total", required = false)
	private Integer legacyTotal;
	@Element(name = "average", required = false)
	private Float legacyAverage;
	
	@Attribute(required = false)
	private int total;
	@Attribute(required = false)
	private Float average;
	/**
	 * Starts as rw for objects built through a constructor.
	 */
	@Attribute(required = false)
	private Access access = Access.rw;
	@ElementList(inline = true, entry = "comment", required = false)
	private ArrayList<Review> comments;

	public Reviews() {
		// Starts at total 0 and average 0.0 rather than null, and writes the same into the legacy
		// fields.
		this(0, 0);
	}
	
	public Reviews(int total, float average) {
		setTotal(total);
		setAverage(average);
	}

	public int getTotal() {
		return total;
	}
	
	public void setTotal(int total) {
		// The chained assignment writes both the attribute and the legacy element; setLegacyTotal
		// alone changes just the element and leaves the two apart.
		this.total = legacyTotal = total;
	}

	public Float getAverage() {
		return average;
	}

	public void setAverage(Float average) {
		this.average = legacyAverage = average;
	}

	public Integer getLegacyTotal() {
		return legacyTotal;
	}

	public void setLegacyTotal(Integer legacyTotal) { this.legacyTotal = legacyTotal; }

	public Float getLegacyAverage() {
		return legacyAverage;
	}

	public void setLegacyAverage(Float legacyAverage) {
		this.legacyAverage = legacyAverage;
	}

	public Access getAccess() {
		return access;
	}

	public void setAccess(Access access) {
		this.access = access;
	}
	
	/**
	 * Counts the comments and takes their mean vote, then writes both through the setters so the
	 * legacy fields follow; votes 4 and 5 give total 2 and average 4.5, and a null or empty list
	 * gives 0 and 0.
	 */
	public Reviews recalculate() {
		int total = 0;
		float average = 0;
		if (comments != null) {
			total = comments.size();
			int sum = 0;
			for (Review comment : comments)
				sum += comment.getVote();
			// Multiplying by 1F makes the division floating point, so a sum of 9 over 2 comments
			// gives 4.5 rather than 4.
			average = total > 0 ? sum * 1F / total : 0;
		}
		setTotal(total);
		setAverage(average);
		return this;
	}

	public ArrayList<Review> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Review> comments) {
		this.comments = comments;
	}
	
	public void addComment(Review review) {
		if (comments == null) comments = new ArrayList<>();
		comments.add(review);
	}
	
}
