/*
 * Builds a Request from an Android view tree, guided by annotations on the target class. update()
 * takes the path from @RequestInfo, then for each @RequestField field reads its view through a
 * Mapper, optionally validates the value, and lets the mapper write it into the request. get() and
 * getRequest() return what the last update() produced.
 */
package it.evrelio.core.model.bind;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import it.evrelio.mobile.core.model.Request;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Binder<T> {
	
	private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	private final static Pattern PATTERN = Pattern.compile(EMAIL_REGEX);
	
	private final Class<T> clazz;
	private T instance;
	
	private Request request;
		
	public Binder(Class<T> clazz) {
		this.clazz = clazz;
	}
		
	public Binder<T> update(View view, boolean validate) throws ValidationException, IllegalAccessException, InstantiationException {
		
		RequestInfo requestInfo = clazz.getAnnotation(RequestInfo.class);	
		if (requestInfo == null) throw new IllegalArgumentException("Class must be anotated with @RequestInfo");
		request = new Request(requestInfo.path());
				
		instance = clazz.newInstance();
		
		// Values are stored under their request name, not the Java field name, so
		// RequestFieldEqual can look up fields handled earlier in this loop. A repeated name
		// overwrites the earlier value.
		Map<String, Object> mapValue = new HashMap<String, Object>();
		
		// fields are processed in reverse declaration order
		List<Field> fields = Arrays.asList(clazz.getDeclaredFields()); 
		Collections.reverse(fields);
		
		for (Field field : fields) {
			RequestField requestField = field.getAnnotation(RequestField.class);
			if (requestField == null) continue;
			
			View viewById = view.findViewById(requestField.viewId());
			if (viewById == null) continue;
			
			Mapper mapper;
			// A mapper class named in the annotation takes precedence over one chosen by view
			// type. Only its first entry is used, and it needs a no-arg constructor.
			if (requestField.mapper() == null || requestField.mapper().length == 0) {
				mapper = getMapper(viewById);
			} else {
				mapper = (Mapper) requestField.mapper()[0].newInstance();
			}
			
			Object value = mapper.map(viewById);
						
			if (validate) validate(field, value, mapValue);			

			mapValue.put(requestField.name(), value);
			
			// With tr set, the value is still validated and kept in mapValue for comparisons, but
			// it is not added to the request.
			if (!requestField.tr()) {
				mapper.fill(value, request, requestField);
			}					
		}
		
		return this;
	}
		
	/**
	 * Runs the not-empty, equal and email checks in that order and throws the message of the first
	 * one that fails. For example, with fields = {"a"}, a value passes only if "a" was already
	 * recorded and is equal to it.
	 */
	@SuppressWarnings("unchecked")
	private void validate(Field field, Object value, Map<String, Object> fields) throws ValidationException {
							
		RequestFieldNotEmpty requestFieldNotEmpty = field.getAnnotation(RequestFieldNotEmpty.class);
		if (requestFieldNotEmpty != null) {
			if (value == null) throw new ValidationException(requestFieldNotEmpty.message()); 
			else {
				if (value instanceof Collection<?>) {
					if (((Collection<?>) value).isEmpty()) {
						throw new ValidationException(requestFieldNotEmpty.message());
					}
				} else if (value instanceof String) {
					if (((String) value).isEmpty()) {
						throw new ValidationException(requestFieldNotEmpty.message());						
					}
				}
			}
		}
		
		RequestFieldEqual requestFieldEqual = field.getAnnotation(RequestFieldEqual.class);
		if (requestFieldEqual != null) {
			if (value == null) throw new ValidationException(requestFieldEqual.message());
			else {
				for (String name : requestFieldEqual.fields()) {
					Object v = fields.get(name);
					
					if (v == null) {
						throw new ValidationException(requestFieldEqual.message());
					} else {
						if (!value.equals(v)) {
							throw new ValidationException(requestFieldEqual.message());
						}
					}
				}
			}
		}
		
		RequestFieldEmail requestFieldEmail = field.getAnnotation(RequestFieldEmail.class);
		if (requestFieldEmail != null) {
			if (!(value instanceof String)) {
				throw new ValidationException(requestFieldEmail.message());
			} else {
				Matcher matcher = PATTERN.matcher((String) value);
				if (!matcher.matches()) {
					throw new ValidationException(requestFieldEmail.message());					
				}
			}
		}
	}
	
	/**
	 * TextView and its subclasses get TextMapper, RadioGroup gets RadioGroupMapper, and any other
	 * view gets null.
	 */
	private Mapper<T, View, Request> getMapper(View view) {
		Mapper<T, View, Request> mapper = null;
		if (view instanceof TextView) {
			mapper = (Mapper<T, View, Request>) (Mapper) new TextMapper();
		} else if (view instanceof RadioGroup) {
			mapper = (Mapper<T, View, Request>) (Mapper) new RadioGroupMapper();			
		}
		
		return mapper;
	}
			
	public T get() {
		return instance;
	}

	public Request getRequest() {
		return request;
	}
}
