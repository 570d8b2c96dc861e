/*
 * Carries an HTTP status code alongside the failure reason as message.
 */
package it.evrelio.core.service;

@SuppressWarnings("serial")
public class HttpResponseException extends Exception {

	private int statusCode;

	public HttpResponseException(int statusCode, String reason) {
		super(reason);
		this.statusCode = statusCode;
	}
}
