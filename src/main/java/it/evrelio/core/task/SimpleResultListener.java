/*
 * Raw-typed ResultListener, so results arrive as Object without a type argument.
 */
package it.evrelio.core.task;

public interface SimpleResultListener extends ResultListener {
}
