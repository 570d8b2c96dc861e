package it.evrelio.mobile.core.model;

import java.io.Serializable;

/**
 * Code block of a response (deprecated); the app keeps it as sent.
 */
public class Getcod implements Serializable {

	private static final long serialVersionUID = 3471921160273318547L;

}
