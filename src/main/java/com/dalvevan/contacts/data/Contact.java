package com.dalvevan.contacts.data;

import java.util.ArrayList;

/**
 * A contact with its name, photo (a file path or Base64 data), organization, note and its address,
 * e-mail, phone and event rows.
 */
public class Contact {
	private String contactId = "";
	private String display_name = "";
	private String firstName = "";
	private String lastName = "";
	private String photoPath = null;
	private String photoBase64 = null;
	private String department = "";
	private String officeLocation = "";
	private Note note = null;
	private Organization organization = null;
	private ArrayList<Address> addresses = new ArrayList<Address>();
	private ArrayList<Email> emails = new ArrayList<Email>();
	private ArrayList<Phone> phones = new ArrayList<Phone>();
	private ArrayList<Event> events = new ArrayList<Event>();

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return display_name;
	}

	public void setDisplayName(String display_name) {
		this.display_name = display_name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public String getPhotoBase64() {
		return photoBase64;
	}

	public String getDepartment() {
		return department;
	}

	public String getOfficeLocation() {
		return officeLocation;
	}

	public Note getNote() {
		return note;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public ArrayList<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(ArrayList<Address> addresses) {
		this.addresses = addresses;
	}

	public ArrayList<Email> getEmails() {
		return emails;
	}

	public void setEmails(ArrayList<Email> emails) {
		this.emails = emails;
	}

	public ArrayList<Phone> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<Phone> phones) {
		this.phones = phones;
	}

	public ArrayList<Event> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<Event> events) {
		this.events = events;
	}
}
