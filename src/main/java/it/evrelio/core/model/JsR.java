package it.evrelio.core.model;

import java.util.List;

/**
 * Route computed by the map page and handed back through its JavaScript bridge: the plan and its
 * alternatives.
 */
public class JsR {

    private List<Rplan> rplan;
    private List<Rplan> alternatives;

    public List<Rplan> getRplan() {
        return rplan;
    }

    public List<Rplan> getAlternatives() {
        return alternatives;
    }
}
