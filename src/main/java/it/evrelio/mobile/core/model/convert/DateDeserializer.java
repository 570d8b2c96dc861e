/*
 * Rebuilds a Date for Gson from a JSON object, using only its "time" field as epoch milliseconds,
 * the field DateSerializer writes.
 */
package it.evrelio.mobile.core.model.convert;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) {
		JsonObject obj = json.getAsJsonObject();
		// All other fields are ignored, and an object without "time" fails here.
		return new Date(obj.get("time").getAsLong());
	}

}
