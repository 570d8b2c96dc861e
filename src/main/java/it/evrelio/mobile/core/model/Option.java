package it.evrelio.mobile.core.model;

import java.io.Serializable;

/**
 * An option entry of a response; the app keeps the list as sent.
 */
public class Option implements Serializable {

	private static final long serialVersionUID = 7620468398871315525L;

}
