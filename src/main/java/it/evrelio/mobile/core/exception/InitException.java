/*
 * Checked exception that carries the underlying cause of an initialization failure.
 */
package it.evrelio.mobile.core.exception;

public class InitException extends Exception {

	private static final long serialVersionUID = 8783356566628058404L;

	public InitException(Throwable ex) {
		super(ex);
	}

}
