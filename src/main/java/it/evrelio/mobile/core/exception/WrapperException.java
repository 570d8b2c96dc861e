/*
 * Checked exception that wraps a cause and, optionally, the Request being handled. toString
 * appends that request on its own line.
 */
package it.evrelio.mobile.core.exception;

import it.evrelio.mobile.core.model.Request;

public class WrapperException extends Exception {

	private static final long serialVersionUID = 1101723005785716051L;

	public WrapperException(Throwable ex) {
		super(ex);
	}

	public WrapperException(Request request, Throwable ex) {
		this(ex);
		this.request = request;
	}

	@Override
	public String toString() {
		return super.toString() + "\n" + request;
	}

	/**
	 * Renders only the cause's stack frames, one per line, without the exception message.
	 */
	public String toStackTraceString() {
		String result = "";
		Throwable ex = getCause();
		if (ex != null) {
			StackTraceElement[] elems = ex.getStackTrace();
			for (int elemIdx = 0; elemIdx < elems.length; elemIdx++) {
				result += elems[elemIdx] + "\n";
			}
		}
		// Empty string when there is no cause.
		return result;
	}

	private Request request;

}
