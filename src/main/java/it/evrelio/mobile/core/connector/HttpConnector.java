/*
 * Sends a Request to a configured HTTP service and returns the trimmed response body. The base
 * request for the service and current environment comes from config. The caller's parameters and
 * action are merged into it. An IHttpConnectionFactory class named by "http.factory" is created by
 * reflection and set up with method, timeout, retries, proxy and optional credentials before
 * connect is called. Any failure along the way reaches the caller as a ConnectorException.
 */
package it.evrelio.mobile.core.connector;

import it.evrelio.mobile.core.exception.ConnectorException;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.AbstractConfig;
import it.evrelio.mobile.core.service.Utils;

public class HttpConnector extends AbstractConnector {

	public HttpConnector(AbstractConfig config, String service) {
		super(config, service);
	}

	@Override
	public String process(Request request) throws ConnectorException {
		String result = null;
		AbstractConfig.Env env = config.getEnvironment();
    Request serviceRequest = config.getRequest(service, env);
		// "action" and "authenticated" are taken out of the caller's request before the merge;
		// action is applied separately through mergeAction.
		String action = request.removeParam("action");
    String authAccess = request.removeParam("authenticated");
    serviceRequest.merge(request).mergeAction(action);
		try {
      // A new factory is created for every call, so it needs a public no-argument constructor and
      // keeps no state between requests.
      IHttpConnectionFactory factory = (IHttpConnectionFactory) Class.forName(config.get("http.factory")).newInstance();
			// The method defaults to GET when the service has no ".method" entry for this
			// environment.
			factory.createConnection(config.get(service, env, ".method", "GET"), serviceRequest);
			factory.setTimeout(config.getInt("http.timeout"));
			factory.setRetries(config.getInt("http.retries"));
      if (config.get(service, env, ".useproxy", false)) {
        System.out.println("USING PROXY");
        String host = config.get("http.proxy.host");
        int port = config.getInt("http.proxy.port");
        String username = config.get("http.proxy.username");
        String password = config.get("http.proxy.password");
        // Proxy credentials are used only when both username and password are non-empty.
        factory.setProxy(host, port, username, password, Utils.isNotEmpty(username) && Utils.isNotEmpty(password));
      } else {
        System.out.println("NOT USING PROXY");
        factory.unsetProxy();
      }
      // Any non-empty "authenticated" value turns on service credentials; missing username or
      // password entries default to empty strings.
      if (Utils.isNotEmpty(authAccess)) {
        factory.setCredentials(config.get(service, env, ".username", ""), config.get(service, env, ".password", ""));
      }
      result = factory.connect();
			// A null response stays null; otherwise surrounding whitespace is stripped.
			if (result != null) {
				result = result.trim();
			}
		} catch (Exception ex) {
			// Every exception, including reflection and configuration errors, is wrapped so
			// callers handle a single checked type.
			throw new ConnectorException(ex);
		}
		return result;
	}

}
