/*
 * Stores a phone number with a type. The constructor normalises the number to a "+39 " prefix
 * unless it starts with one of the listed special prefixes, while setNumber stores its argument
 * unchanged.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.simpleframework.xml.Element;

public class Phone implements Serializable {

	private static final long serialVersionUID = 5165807650338425195L;

	public enum Type {
		fisso, cellulare, fax, fax_verde, satellitare, numero_verde, telex
	}

	@Element(required = false)
	private Type type;

	@Element(required = false)
	private String number;

	public Phone() {

	}

	public Phone(Type type, String number) {
		this.setType(type);
		this.setNumber(this.format(number));
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Formats the number, removes "+39 " and looks at the first digit: 3 gives cellulare, 8 gives
	 * numero_verde, anything else fisso. For example, "0039 3331234567" becomes "+39 3331234567",
	 * then "3331234567", so cellulare.
	 */
	public Type computeType(String number) {
		String num = this.format(number).replaceFirst("\\+39 ", "");

		Type type = Type.fisso;

		type = num.startsWith("3") ? Type.cellulare : type;
		type = num.startsWith("8") ? Type.numero_verde : type;

		return type;
	}

	/**
	 * A null number throws. Formatting an already prefixed number gives it back unchanged: "+39 02
	 * 123" loses "+39", is trimmed to "02 123" and gets "+39 " again. "800 123" keeps no prefix.
	 */
	private String format(String number) {
		Pattern p = Pattern.compile("^39\\d{1}");

		// rimuovo 0039 da tutti i numeri
		number = number.replaceFirst("^0039", "").trim();

		// il +39 iniziale si toglie solo se il numero non comincia gia' con 39
		if (!p.matcher(number).find()) {
			number = number.replaceFirst("^\\+39", "").trim();
		}

		// i numeri speciali restano senza prefisso internazionale
		if (!number.startsWith("800") && !number.startsWith("803") && !number.startsWith("899") && !number.startsWith("892") && !number.startsWith("895") && !number.startsWith("894") && !number.startsWith("893") && !number.startsWith("199") && !number.startsWith("178") && !number.startsWith("840") && !number.startsWith("848")) {
			number = "+39 " + number;
		}

		return number;
	}

}
