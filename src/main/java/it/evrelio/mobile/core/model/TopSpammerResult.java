package it.evrelio.mobile.core.model;

import java.io.Serializable;

/**
 * An entry of the top spammers list (searchtopspammer); the app keeps the list as sent.
 */
public class TopSpammerResult implements Serializable {

	private static final long serialVersionUID = -5031188467029718226L;

}
