package it.evrelio.mobile.core.model;

import java.io.Serializable;

/**
 * An events counter entry of a response; the app keeps the list as sent.
 */
public class EventCounter implements Serializable {

	private static final long serialVersionUID = 1093381606213640171L;

}
