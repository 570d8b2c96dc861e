package it.evrelio.core.model.bind;

/**
 * Reads a value of type V from a view of type W and writes it into a request of type R under the
 * name given by the field's {@link RequestField}.
 */
public interface Mapper<V, W, R> {

	V map(W view);

	void fill(V value, R request, RequestField field);
}
