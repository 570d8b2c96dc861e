package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Text;

/**
 * A titled group of items (keywords, information blocks, payments, document sections). In XML:
 * <cluster type="21"><title>Servizi</title><item type="wifi">Wi-Fi</item>...</cluster>.
 */
public class Cluster implements Serializable {

	private static final long serialVersionUID = -8069387417010337236L;

	/**
	 * Optional attribute; it stays null when the element has none.
	 */
	@Attribute(required = false)
	private String type;
	@Element(required = false)
	private String title;
	/**
	 * inline means item elements sit directly under cluster with no wrapper element. When there
	 * are none, the list is not set and stays null rather than empty.
	 */
	@ElementList(inline = true, entry = "item", required = false)
	private ArrayList<Item> items;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

	/**
	 * One value of a cluster; type, when present, names its icon.
	 */
	public static class Item implements Serializable {

		private static final long serialVersionUID = 2845117393457360961L;

		/**
		 * Optional icon name, read from the item element's type attribute.
		 */
		@Attribute(required = false)
		private String type;
		/**
		 * Binds the element's own text content, not a child element, so an item holds exactly one
		 * string value.
		 */
		@Text(required = false)
		private String value;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

}
