package it.evrelio.mobile.core.model;

import java.io.Serializable;

/**
 * A forecast entry of a response; the app keeps the list as sent.
 */
public class Forecast implements Serializable {

	private static final long serialVersionUID = -7215664720340366092L;

}
