package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * A document or procedure (searchdocuments): its id, its name and its sections, each a Cluster
 * with a title and the items to show.
 */
public class Document implements Serializable {

	private static final long serialVersionUID = 4529416702360339411L;

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String name;
	@ElementList(entry = "section", required = false)
	private ArrayList<Cluster> sections;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Cluster> getSections() {
		return sections;
	}

}
