/*
 * Declares one check that reports whether something is spam.
 */
package it.seat.callmanager;

public interface SpamChecker {

	boolean isSpam();
	
}
