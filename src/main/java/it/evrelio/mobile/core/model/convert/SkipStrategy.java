package it.evrelio.mobile.core.model.convert;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Una {@link ExclusionStrategy} che consente di saltare i campi di un Bean annotati con {@link Skip}
 *
 */
public class SkipStrategy implements ExclusionStrategy {

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		// Only fields annotated with Skip are excluded; classes never are.
		return f.getAnnotation(Skip.class) != null;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}

}
