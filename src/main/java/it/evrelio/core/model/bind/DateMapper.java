/*
 * Converts between a TextView's text and a Date in day/month/year form, and writes the formatted
 * date into the request under the field's name.
 */
package it.evrelio.core.model.bind;

import android.widget.TextView;

import it.evrelio.mobile.core.model.Request;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateMapper implements Mapper<Date, TextView, Request> {
	
	public static final String DATE_FORMAT = "dd/MM/yyyy";
	
	private DateFormat format = new SimpleDateFormat(DATE_FORMAT);
	
	@Override
	public Date map(TextView view) {
		Date date = null;
		try {
			// Text that cannot be parsed, including empty text, yields null instead of an
			// exception.
			date = format.parse(view.getText().toString());
		} catch (Exception e) {
		}
		return date;
	}
	
	@Override
	public void fill(Date v, Request request, RequestField field) {
		request.setParam(field.name(), format.format(v));
	}
}
