/*
 * Holds a city's name, sort letters and id, fixed at construction; being Serializable, it can
 * travel as an Intent or Bundle extra.
 */
package com.obbero.players.sortlistview;

import java.io.Serializable;

/**
 * A city choice: its name, sort letters and area id.
 */
public class SortModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String letters;
	private String id;

	public SortModel(String name, String letters, String id) {
		this.name = name;
		this.letters = letters;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
