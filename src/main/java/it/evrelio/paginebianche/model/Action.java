package it.evrelio.paginebianche.model;

/**
 * Un servizio della griglia della home: id dell'azione (vedi ActionAdapter), nome, nome del
 * drawable dell'icona, colore "#RRGGBB" del pulsante e parametro dell'azione (puo' essere null).
 */
public class Action {

	private int id;
	private String name;
	private String image;
	private String color;
	private String parameter;

	public Action(int id, String name, String image, String color, String parameter) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.color = color;
		this.parameter = parameter;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getColor() {
		return color;
	}

	public String getParameter() {
		return parameter;
	}
}
