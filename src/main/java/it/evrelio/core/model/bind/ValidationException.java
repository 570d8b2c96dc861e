package it.evrelio.core.model.bind;

/**
 * Raised by {@link Binder} when a form value breaks one of its validation annotations.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
