package it.evrelio.mobile.core.model;

import java.io.Serializable;

/**
 * A film shown by a cinema result; the app keeps the list as sent.
 */
public class Movie implements Serializable {

	private static final long serialVersionUID = 2377145802956338920L;

}
