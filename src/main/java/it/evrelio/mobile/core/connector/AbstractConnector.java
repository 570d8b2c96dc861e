package it.evrelio.mobile.core.connector;

import it.evrelio.mobile.core.exception.ConnectorException;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.AbstractConfig;

/**
 * Base of the connectors: keeps the config and the name of the service whose keys the subclass
 * reads when it sends a Request.
 */
public abstract class AbstractConnector {

	protected AbstractConfig config;
	protected String service;

	public AbstractConnector(AbstractConfig config, String service) {
		this.config = config;
		this.service = service;
	}

	public abstract String process(Request request) throws ConnectorException;

}
