package it.evrelio.mobile.core.model;

import java.io.Serializable;

/**
 * Gc top-m block of a result; read only for its presence.
 */
public class GcTopM implements Serializable {

	private static final long serialVersionUID = 6893310584251760417L;

}
