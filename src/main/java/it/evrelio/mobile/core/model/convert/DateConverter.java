/*
 * Maps Date fields to and from XML node text for Simple XML: read builds the Date through
 * Utils.toDate, write stores the string from Utils.parseDate.
 */
package it.evrelio.mobile.core.model.convert;

import it.evrelio.mobile.core.service.Utils;

import java.util.Date;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class DateConverter implements Converter<Date> {

	@Override
	public Date read(InputNode node) throws Exception {
		 return Utils.toDate(node.getValue());
	}

	@Override
	public void write(OutputNode node, Date date) {
		node.setValue(Utils.parseDate(date));
	}

}
