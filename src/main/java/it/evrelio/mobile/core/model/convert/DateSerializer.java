/*
 * Serializes a Date for Gson as a JSON object of calendar fields plus epoch milliseconds, read in
 * the default time zone.
 */
package it.evrelio.mobile.core.model.convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;

/**
 * Serializzatore di {@link Date} in un oggetto JSON con i singoli campi della data
 *
 */
public class DateSerializer implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date date, Type type,JsonSerializationContext context) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		JsonObject obj = new JsonObject();
		obj.addProperty("date", calendar.get(Calendar.DAY_OF_MONTH));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		obj.addProperty("day", calendar.get(Calendar.DAY_OF_WEEK));
		// HOUR is the 12-hour value, 0 to 11, so 3 PM gives 3.
		obj.addProperty("hours", calendar.get(Calendar.HOUR));
		obj.addProperty("minutes", calendar.get(Calendar.MINUTE));
		// MONTH is zero-based, so January is 0.
		obj.addProperty("month", calendar.get(Calendar.MONTH));
		obj.addProperty("seconds", calendar.get(Calendar.SECOND));
		obj.addProperty("time", calendar.getTimeInMillis());
		// In milliseconds and without daylight saving, so UTC+1 gives 3600000.
		obj.addProperty("timezoneOffset", calendar.get(Calendar.ZONE_OFFSET));
		obj.addProperty("year", calendar.get(Calendar.YEAR));
		return obj;
	}

}
