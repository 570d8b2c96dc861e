/*
 * Holds a mutable static call limit, starting at ten.
 */
package it.seat.callmanager;

public class CallManagerConfig {

    public static int   maxCalls       = 10;
}
