package it.evrelio.mobile.core.model;

import java.io.Serializable;

/**
 * An event of a response; the app keeps it as sent.
 */
public class EventResult implements Serializable {

	private static final long serialVersionUID = 8858713530420219764L;

}
