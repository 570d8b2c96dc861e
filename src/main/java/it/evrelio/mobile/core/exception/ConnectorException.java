/*
 * Checked exception that wraps whatever failure occurred while a connector handled a request.
 */
package it.evrelio.mobile.core.exception;

public class ConnectorException extends Exception {

	private static final long serialVersionUID = -6218525228126246396L;

	public ConnectorException(Throwable ex) {
		super(ex);
	}

}
