/*
 * Copies a TextView's text as a String into the request under the field's name; empty text is sent
 * as an empty string.
 */
package it.evrelio.core.model.bind;

import android.widget.TextView;

import it.evrelio.mobile.core.model.Request;

public class TextMapper implements Mapper<String, TextView, Request> {

	@Override
	public String map(TextView view) {
		return view.getText().toString();
	}
	
	@Override
	public void fill(String v, Request request, RequestField field) {
		request.setParam(field.name(), v);
	}
}
