package it.evrelio.core.model.bind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A form field read by {@link Binder}: the view it comes from, the request parameter it goes to
 * and, optionally, the mapper to use. A tr field is read and validated but not sent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RequestField {

	int viewId();

	String name();

	@SuppressWarnings("rawtypes")
	Class<? extends Mapper>[] mapper() default {};

	boolean tr() default false;

	String append() default "";
}
