/*
 * Reads a Position from a PositionAutoCompleteTextView and writes its city and province into the
 * request under fixed keys; the field's own name is not used.
 */
package it.evrelio.core.model.bind;

import it.evrelio.core.model.Position;
import it.evrelio.core.view.PositionAutoCompleteTextView;
import it.evrelio.mobile.core.model.Request;

public class LocationMapper implements Mapper<Position, PositionAutoCompleteTextView, Request> {

	@Override
	public Position map(PositionAutoCompleteTextView view) {
		return view.getPosition();
	}

	@Override
	public void fill(Position v, Request request, RequestField field) {
		// Each key is a fixed prefix followed by the annotation's append text. With append "2" the
		// key becomes "auth_property_city2", and an empty append leaves the prefix unchanged.
		String cityName = field.append().isEmpty() ? "auth_property_city" : String.format("%s%s", "auth_property_city", field.append());
		String provinceName = field.append().isEmpty() ? "auth_property_province" : String.format("%s%s", "auth_property_province", field.append());
		String cityCodeName = field.append().isEmpty() ? "auth_property_cityCode" : String.format("%s%s", "auth_property_cityCode", field.append());
		String provinceCodeName = field.append().isEmpty() ? "auth_property_provinceCode" : String.format("%s%s", "auth_property_provinceCode", field.append());
		
		request.setParam(cityName, v.getCity());
		request.setParam(provinceName, v.getProv());
	}
}
