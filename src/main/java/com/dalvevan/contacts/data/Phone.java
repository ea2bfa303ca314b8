package com.dalvevan.contacts.data;

/**
 * One phone row of a contact: row _id, type code as text, custom label, number.
 */
public class Phone {
	private String _id = "";
	private String type = "";
	private String label = "";
	private String no = "";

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

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}
}
