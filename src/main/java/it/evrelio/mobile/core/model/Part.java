/*
 * Holds one part of a multipart form: the form field name, a name, a type string and the content
 * as an InputStream. The content can be read as text only once, through getContentString, which
 * toString also calls.
 */
package it.evrelio.mobile.core.model;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Scanner;

public class Part implements Serializable {

	private static final long serialVersionUID = -4012988703650685649L;

	private String formName;
	private String name;
	private String type;
	private InputStream content;

	public Part() {
	}

	public Part(String formName, String name, String type, InputStream content) {
		this.formName = formName;
		this.name = name;
		this.type = type;
		this.content = content;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public InputStream getContent() {
		return content;
	}

	public void setContent(InputStream content) {
		this.content = content;
	}

	/**
	 * The \A delimiter matches only at the start of input, so next returns the whole stream as one
	 * token, decoded with the platform default charset; an empty stream yields "". Closing the
	 * Scanner closes the stream as well, so the content can be read only once.
	 */
	public String getContentString() {
		Scanner s = new Scanner(content);
		s.useDelimiter("\\A");

		String string = s.hasNext() ? s.next() : "";

		s.close();

		return string;
	}

	/**
	 * Leaves out formName, which equals does compare; equal parts still hash alike, so the
	 * contract holds.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		Part other = (Part) obj;

		if (content == null) {
			if (other.content != null) {
				return false;
			}
		} else {
			// The same stream, as hashCode takes it: reading it here would use the content up.
			if (!(content.equals(other.content)))
				return false;
		}

		if (formName == null) {
			if (other.formName != null) {
				return false;
			}
		} else {
			if (!(formName.equals(other.formName)))
				return false;
		}

		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else {
			if (!(name.equals(other.name)))
				return false;
		}

		if (type == null) {
			if (other.type != null) {
				return false;
			}
		} else {
			if (!(type.equals(other.type)))
				return false;
		}

		return true;
	}

	/**
	 * Goes through getContentString, so printing a part uses its content up and closes the stream.
	 */
	public String toString() {
		return name + (type != null ? " (" + type + ")" : "") + ": " + this.getContentString();
	}

}
