package it.evrelio.mobile.core.model;

import java.io.Serializable;

/**
 * A button of a result (buttons, customerSite). FullResult keeps its own copy through clone.
 */
public class Action implements Serializable, Cloneable {

	private static final long serialVersionUID = -3650237185327036522L;

	public Action() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
