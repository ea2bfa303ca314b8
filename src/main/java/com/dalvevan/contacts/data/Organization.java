package com.dalvevan.contacts.data;

/**
 * The organization row of a contact: row _id, company and job title.
 */
public class Organization {
	private String _id = "";
	private String company = "";
	private String title = "";

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
