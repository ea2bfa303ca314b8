package com.dalvevan.contacts.data;

/**
 * The note row of a contact: row _id and text.
 */
public class Note {
	private String _id = "";
	private String value = "";

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
