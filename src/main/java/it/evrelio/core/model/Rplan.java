package it.evrelio.core.model;

import java.util.List;

/**
 * A route plan: total distance in metres (td), total time in seconds (tt) and its steps (rleg).
 */
public class Rplan {

    private int td;
    private int tt;
    private List<Step> rleg;

    public int getTd() {
        return td;
    }

    public int getTt() {
        return tt;
    }

    public List<Step> getRleg() {
        return rleg;
    }
}
