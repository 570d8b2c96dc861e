/*
 * Callback pair: onResult receives a non-null parsed result, and onNoResult covers every other
 * outcome.
 */
package it.evrelio.core.task;

import it.evrelio.mobile.core.model.Request;

public interface ResultListener<T> {
    void onResult(Request request, T result);
    void onNoResult(Request request);
}
