/*
 * Holds a named group of DocumentChild items as a mutable bean. setDocs stores the given list
 * reference, not a copy.
 */
package it.evrelio.paginebianche.model;

import java.util.ArrayList;

public class DocumentNameGroup {
	
	private String name;
	private ArrayList<DocumentChild> docs;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<DocumentChild> getDocs() {
		return docs;
	}
	public void setDocs(ArrayList<DocumentChild> documentsList) {
		this.docs = documentsList;
	}
	
}
