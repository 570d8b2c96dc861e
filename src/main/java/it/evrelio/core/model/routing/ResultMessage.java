package it.evrelio.core.model.routing;

import java.io.Serializable;

/**
 * Outcome of a routing request: code and description as sent by the service.
 */
public class ResultMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String description;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
