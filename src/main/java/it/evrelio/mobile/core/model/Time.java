/*
 * Wraps one optional date element that DateConverter turns into a java.util.Date; Times keeps a
 * list of these for each span.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.model.convert.DateConverter;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.convert.Convert;

/**
 * A point in time of an opening span, read like Date.value.
 */
public class Time implements Serializable {

	private static final long serialVersionUID = -310385316497906214L;

	/**
	 * When the element is absent, value stays null.
	 */
	@Element(required = false)
	@Convert(DateConverter.class)
	private java.util.Date value;

	public java.util.Date getValue() {
		return value;
	}

	public void setValue(java.util.Date value) {
		this.value = value;
	}

}
