package it.evrelio.core.model;

/**
 * A step of a route plan: direction code (dir), description (dsc) and distance in metres (pdes).
 */
public class Step {

    private int dir;
    private String dsc;
    private int pdes;

    public int getDir() {
        return dir;
    }

    public String getDsc() {
        return dsc;
    }

    public int getPdes() {
        return pdes;
    }
}
