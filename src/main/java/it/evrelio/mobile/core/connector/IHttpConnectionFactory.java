/*
 * Contract that HttpConnector drives in a fixed order: createConnection, then timeout, retries and
 * proxy, optional credentials, and finally connect, which returns the response body as text.
 */
package it.evrelio.mobile.core.connector;

import it.evrelio.mobile.core.exception.ConnectorException;
import it.evrelio.mobile.core.model.Request;

public interface IHttpConnectionFactory {

	void createConnection(String method, Request request);

	void setTimeout(int timeout);

	void setRetries(int retries);

  void setProxy(String hostname, int port, String username, String password, boolean useCredentials);

  void unsetProxy();

  void setCredentials(String username, String password);

	String connect() throws ConnectorException;

}
