/*
 * Builds a fixed list of home services in the order of the calls below. Each entry has an id, a
 * label, a drawable name, a colour string and an optional parameter.
 */
package it.evrelio.paginebianche.utils;

import it.evrelio.paginebianche.model.Action;
import it.evrelio.paginebianche.model.Actions;

/**
 * Carica i servizi mostrati nella griglia della home. Gli id sono quelli gestiti da
 * ActionAdapter.onClick; le immagini sono nomi di drawable.
 */
public class HomeActionsLoader {

	public Actions loadActions() {
		// A fresh Actions is built on every call; nothing is cached.
		Actions actions = new Actions();
		// numeri utili: il parametro e' la categoria di searchusefulnumbers
		actions.getActions().add(new Action(1, "Emergenze", "service_emergency", "#D32F2F", "emergenze"));
		// The five entries that share id 1 are told apart only by their last argument, so the id
		// alone does not identify an entry.
		actions.getActions().add(new Action(1, "Salute", "service_health", "#388E3C", "salute"));
		actions.getActions().add(new Action(1, "Uffici pubblici", "service_public_office", "#5D4037", "uffici-pubblici"));
		actions.getActions().add(new Action(1, "Operatori telefonici", "service_phone_company", "#7B1FA2", "operatori-telefonici"));
		actions.getActions().add(new Action(1, "Servizi", "service_services", "#00796B", "servizi"));
		// From here on, every entry has its own id and no parameter.
		actions.getActions().add(new Action(2, "Numeri verdi", "service_freephone", "#43A047", null));
		actions.getActions().add(new Action(3, "Documenti e pratiche", "service_documents", "#F57C00", null));
		actions.getActions().add(new Action(4, "Cerca per indirizzo", "service_address", "#1565C0", null));
		actions.getActions().add(new Action(5, "Codice fiscale", "service_ssn", "#455A64", null));
		actions.getActions().add(new Action(6, "CAP", "service_zip", "#0288D1", null));
		actions.getActions().add(new Action(9, "Prefissi", "service_prefix", "#C2185B", null));
		actions.getActions().add(new Action(11, "Poste Italiane", "service_post", "#FBC02D", null));
		actions.getActions().add(new Action(8, "Altre app", "service_apps", "#616161", null));
		return actions;
	}
}
