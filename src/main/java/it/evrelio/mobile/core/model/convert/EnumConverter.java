package it.evrelio.mobile.core.model.convert;

import java.lang.reflect.Method;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Converter di sistema per le {@link Enum}, nel caso in cui non sia presente uno specifico Converter sul tipo che si utilizza
 *
 */
@SuppressWarnings("unchecked")
public class EnumConverter implements Converter<Enum<?>>{
	
	/**
	 * Resolved from the declared return type of read in the converter's own class, so a subclass
	 * that narrows read to its enum reads that enum. Any reflection failure is swallowed.
	 */
	private Class<Enum<?>> returnType;
	
	{
		try {
			Method fromString = getClass().getMethod("read", InputNode.class);
			returnType = (Class<Enum<?>>) fromString.getReturnType();
		} catch (Exception e) {
		}
	}
	
	@Override
	public Enum<?> read(InputNode node){
		Method m;
		try {
			// A static fromString(String) takes precedence over valueOf, so an enum can accept
			// text other than its constant names.
			m = returnType.getMethod("fromString",new Class[] { String.class });
		} catch (NoSuchMethodException e) {
			try {
				m = returnType.getMethod("valueOf",new Class[] { String.class });
			} catch (NoSuchMethodException e1) {
				m = null;
			}
		}
		
		if (m != null) {
			try {
				return (Enum<?>) m.invoke(null, new Object[] { node.getValue() });
			} catch (Exception e) {
			}
		}
		// Any lookup or invocation failure yields null rather than an exception.
		return null;
    }
	
	@Override
	public void write(OutputNode node, Enum<?> value){
		// Written with toString, so the chosen reader method must accept that text.
		node.setValue(value.toString());
    }
}
