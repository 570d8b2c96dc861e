package it.evrelio.core.model.bind;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import it.evrelio.mobile.core.model.Request;

public class RadioGroupMapper implements Mapper<String, RadioGroup, Request> {

	@Override
	public String map(RadioGroup view) {
		RadioButton radio = (RadioButton) view.findViewById(view.getCheckedRadioButtonId());
		// With no button checked there is no value, so the field is left out of the request.
		return radio != null ? radio.getText().toString() : null;
	}
		
	@Override
	public void fill(String v, Request request, RequestField field) {
		request.setParam(field.name(), v);
	}
}
