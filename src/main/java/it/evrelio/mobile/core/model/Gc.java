package it.evrelio.mobile.core.model;

import java.io.Serializable;

/**
 * Marks a Gc (guida commerciale) result: its presence alone makes FullResult.isGc() true.
 */
public class Gc implements Serializable {

	private static final long serialVersionUID = 4182046650934175281L;

}
