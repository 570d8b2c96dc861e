package it.evrelio.mobile.core.model;

import java.io.Serializable;

/**
 * Analytics block of a response (deprecated); the app keeps it as sent.
 */
public class Ga implements Serializable {

	private static final long serialVersionUID = -1604837202571187045L;

}
