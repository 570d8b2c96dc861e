package it.evrelio.paginebianche.model;

/**
 * Una voce di un gruppo di documenti: id del documento (null per le sezioni
 * di un documento) e nome.
 */
public class DocumentChild {

	private String id;
	private String name;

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
}
