package it.evrelio.mobile.core.model.convert;

import it.evrelio.mobile.core.service.Utils;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Un {@link Converter} che converte le variabili {@link Boolean} all'interno di un Bean da e verso un flag tramite {@link Utils}
 *
 */
public class FlagConverter implements Converter<Boolean> {

	@Override
	public Boolean read(InputNode node) throws Exception {
		 // Flag text is interpreted entirely by Utils.parseBoolean. Utils.toFlag on write must
		 // produce text that parseBoolean reads back to the same value.
		 return Utils.parseBoolean(node.getValue());
	}

	@Override
	public void write(OutputNode node, Boolean flag) {
		node.setValue(Utils.toFlag(flag));
	}

}
