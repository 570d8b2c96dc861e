/*
 * Turns a JSON value into an enum constant for Gson by calling the enum's public static
 * fromString, or else valueOf, with the element's string.
 */
package it.evrelio.mobile.core.model.convert;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class EnumDeserializer implements JsonDeserializer<Enum<?>> {

	@Override
	public Enum<?> deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) {
		Class enumClass = (Class)type;
		Method m;
		try {
			m = enumClass.getMethod("fromString",new Class[] { String.class });
		} catch (NoSuchMethodException e) {
			try {
				m = enumClass.getMethod("valueOf",new Class[] { String.class });
			} catch (NoSuchMethodException e1) {
				m = null;
			}
		}
		
		if (m != null) {
			try {
				return  (Enum<?>) m.invoke(null, new Object[] { json.getAsString() });
			} catch (Exception e) {
			}
		}
		// Reached when neither method exists or the call throws, such as valueOf with an unknown
		// name.
		return null;
	}
	
}
