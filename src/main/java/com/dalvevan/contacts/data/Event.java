package com.dalvevan.contacts.data;

/**
 * One event row of a contact (e.g. a birthday): row _id, type code as text, custom label, date.
 */
public class Event {
	private String _id = "";
	private String type = "";
	private String label = "";
	private String value = "";

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
