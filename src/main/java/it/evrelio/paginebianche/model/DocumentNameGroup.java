package it.evrelio.paginebianche.model;

import java.util.ArrayList;

/**
 * A named group of DocumentChild entries. The list is stored as passed and is null until setDocs.
 */
public class DocumentNameGroup {
	
	private String docNameGroup;
	private ArrayList<DocumentChild> docChild;

	public String getName() {
		return docNameGroup;
	}
	public void setName(String name) {
		this.docNameGroup = name;
	}
	public ArrayList<DocumentChild> getDocs() {
		return docChild;
	}
	public void setDocs(ArrayList<DocumentChild> documentsList) {
		this.docChild = documentsList;
	}
	
}
