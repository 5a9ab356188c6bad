/*
 * One selectable search option: a title string paired with an id string, both plain fields with a
 * getter and setter each.
 */
package com.zenbefen.android.factory.bean;

public class SearchType {
	private String name_title;
	private String id_other;

	public String getName_title() {
		return name_title;
	}

	public void setName_title(String name_title) {
		this.name_title = name_title;
	}

	public String getId_other() {
		return id_other;
	}

	public void setId_other(String id_other) {
		this.id_other = id_other;
	}
}
