package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * A comment on a result; Reviews averages the votes.
 */
public class Review implements Serializable {

	private static final long serialVersionUID = 7745279066823618813L;

	@Element(required = false)
	private int vote;

	public int getVote() {
		return vote;
	}

}
