package com.dalvevan.action;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.dalvevan.contacts.data.Contact;
import com.dalvevan.contacts.data.Email;
import com.dalvevan.contacts.data.Phone;
import com.dalvevan.contacts.util.ContactUtility;
import com.minkcomm.CMinkLogMan;

import java.util.ArrayList;

/**
 * Contacts for the mink "Contacts" command. As an activity it lets the user pick a phone entry and
 * returns "formid|name^number" as "result"; saveContact adds a contact from "name^phone^email".
 */
public class CMinkContacts extends Activity {
	private static final int REQUEST_PICK = 1;
	private String formId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("formid") != null) {
			formId = extras.getString("formid");
		}
		Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(pick, REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			Cursor cursor = getContentResolver().query(uri, new String[] {
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						Intent result = new Intent();
						result.putExtra("result", formId + "|" + cursor.getString(0) + "^" + cursor.getString(1));
						setResult(RESULT_OK, result);
					}
				} finally {
					cursor.close();
				}
			}
		}
		finish();
	}

	/**
	 * Adds a contact from "name^phone^email"; the phone and e-mail parts may be left out.
	 */
	public static void saveContact(Activity activity, String sParams) {
		try {
			String[] parts = sParams.split("\\^");
			Contact contact = new Contact();
			contact.setFirstName(parts[0]);
			if (parts.length > 1 && parts[1].length() > 0) {
				Phone phone = new Phone();
				phone.setType(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
				phone.setNo(parts[1]);
				ArrayList<Phone> phones = new ArrayList<Phone>();
				phones.add(phone);
				contact.setPhones(phones);
			}
			if (parts.length > 2 && parts[2].length() > 0) {
				Email email = new Email();
				email.setType(String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK));
				email.setValue(parts[2]);
				ArrayList<Email> emails = new ArrayList<Email>();
				emails.add(email);
				contact.setEmails(emails);
			}
			ContactUtility.saveContact(contact, activity.getContentResolver());
		} catch (Exception e) {
			CMinkLogMan.WriteE(-1, "saveContact error : " + e.getMessage());
		}
	}
}
