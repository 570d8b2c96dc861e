package it.evrelio.paginebianche.model;

import java.util.ArrayList;

/**
 * Elenco ordinato dei servizi della home.
 */
public class Actions {

	private ArrayList<Action> actions = new ArrayList<Action>();

	public ArrayList<Action> getActions() {
		return actions;
	}
}
