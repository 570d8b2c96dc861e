package it.evrelio.mobile.core.model.convert;

import it.evrelio.mobile.core.model.Request;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Converter per le {@link Request}, lette e scritte in forma di URL
 *
 */
public class RequestConverter implements Converter<Request> {

	@Override
	public Request read(InputNode node) throws Exception {
		 // The same true flag is passed to fromUrl and toString, so a written Request reads back
		 // in the same URL form.
		 return Request.fromUrl(node.getValue(), true);
	}

	@Override
	public void write(OutputNode node, Request request) {
		node.setValue(request.toString(true));
	}

}
