package it.evrelio.core.model.routing.enums;

/**
 * State of a route step as sent by the routing service ("state").
 */
public enum RouteStepState {
	start,
	step,
	end
}
