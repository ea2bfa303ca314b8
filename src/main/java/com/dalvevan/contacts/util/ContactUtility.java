/*
 * Reads and writes entries of the Android contacts provider through a caller-supplied
 * ContentResolver, converting between provider rows and the app's Contact model with its Phone,
 * Email, Address, Event, Note and Organization parts. On the read side, each data kind has its own
 * query keyed by contact id, and getContact stitches those results together. On the write side,
 * methods collect ContentProviderOperation objects in a list and submit them in one applyBatch
 * call. saveContact creates a new raw contact, insertContact attaches rows to a raw contact id
 * carried by the Contact, and updateContact matches incoming values against stored rows by type to
 * choose update or insert. Lookup helpers test numbers and names through PhoneLookup, and
 * getContactInfo dumps every data row as JSON grouped by raw contact.
 */
package com.dalvevan.contacts.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.dalvevan.contacts.data.Address;
import com.dalvevan.contacts.data.Contact;
import com.dalvevan.contacts.data.Email;
import com.dalvevan.contacts.data.Event;
import com.dalvevan.contacts.data.Note;
import com.dalvevan.contacts.data.Organization;
import com.dalvevan.contacts.data.Phone;
import com.minkutil.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member declared here is static, so no state is shared between calls and each method works
 * only on the resolver it is given. The string type codes below are compared with String.valueOf
 * of the integer TYPE column read from the provider. For example, a phone row with TYPE 2 becomes
 * "2" and matches PHONE_TYPE_MOBILE.
 */
public class ContactUtility implements ISqliteQuery{
	/*手机*/
	public static final String PHONE_TYPE_MOBILE = "2";
	/*家用电话*/
	public static final String PHONE_TYPE_HOME = "1";
	/*商务电话*/
	public static final String PHONE_TYPE_WORK = "3";
	/*传真*/
	public static final String PHONE_TYPE_WORK_FAX = "4";
	/*其它*/
	public static final String PHONE_TYPE_OTHER = "7";
	/*自定义*/
	public static final String PHONE_TYPE_CUSTOM = "0";
	
	/*邮政地址类型-家庭地址*/
	public static final String STRUCTUREDPOSTAL_TYPE_HOME = "1";
	/*邮政地址类型-商务地址*/
	public static final String STRUCTUREDPOSTAL_TYPE_WORK = "2";
	/*邮政地址类型-其它*/
	public static final String STRUCTUREDPOSTAL_TYPE_OTHER = "3";
	/*邮政地址类型-自定义*/
	public static final String STRUCTUREDPOSTAL_TYPE_CUSTOM = "0";
	
	/*电子邮箱类型-商务*/
	public static final String EMAIL_TYPE_WORK = "2";
	/*电子邮箱类型-家庭*/
	public static final String EMAIL_TYPE_HOME = "1";
	/*电子邮箱类型-手机*/
	public static final String EMAIL_TYPE_MOBILE = "4";
	/*电子邮箱类型-其它*/
	public static final String EMAIL_TYPE_OTHER = "5";
	/*电子邮箱类型-自定义*/
	public static final String EMAIL_TYPE_CUSTOM = "0";
	
	/*事件-其它*/
	public static final String EVNET_TYPE_OTHER = "2";
	/*事件-生日*/
	public static final String EVNET_TYPE_BIRTHDAY = "3";
	/*事件-周年纪念日*/
	public static final String EVNET_TYPE_ANNIVERSARY = "1";

	/**
	 * Used as the fallback for missing names and as both the account type and account name when
	 * saveContact is called without an account.
	 */
	public static final String EMPTY = "";
	/**
	 * Maps only null to EMPTY and returns every other string unchanged, including an empty one.
	 */
	public static String replaceNull(String data){
		return data == null ? EMPTY : data;
	}
	/**
	 * 获取联系人
	 * @param contactId
	 * @param contentResolver
	 * @return
	 */
	public static Contact getContact(String contactId , ContentResolver contentResolver){
		// The result always carries the requested id, even if the provider has no rows for it. In
		// that case the names are EMPTY, the lists are empty, and the note and organization are
		// null.
		Contact contact = new Contact();
		contact.setContactId(contactId);
		// Always returns a two-element array whose entries are never null, so indexing [0] and [1]
		// below is safe.
		String[] firstNameAndLastName = getFirstNameLastName(contactId, contentResolver);
		contact.setFirstName(firstNameAndLastName[0]);
		contact.setLastName(firstNameAndLastName[1]);
		// Joins first name then last name with no separator, so "Ann" and "Lee" give "AnnLee".
		// saveContact writes DISPLAY_NAME in the other order, last name first.
		contact.setDisplayName(firstNameAndLastName[0] + firstNameAndLastName[1]);
		
		// Each getter opens and closes its own cursor. Together with the name lookup, building one
		// Contact costs seven provider queries. No photo is loaded here; getPhoto fetches it
		// separately.
		contact.setPhones(ContactUtility.getPhones(contactId, contentResolver));
		contact.setEmails(ContactUtility.getEmails(contactId, contentResolver));
		contact.setNote(getNote(contactId, contentResolver));
		contact.setAddresses(getAddresses(contactId, contentResolver));
		contact.setEvents(getEvents(contactId, contentResolver));
		
		// Both the note and the organization stay null when the contact has no row of that kind,
		// so callers must check before dereferencing them.
		contact.setOrganization(getOrganization(contactId, contentResolver));
		return contact;
	}
	
	/**
	 * 获得联系人姓名
	 * @param contactId
	 * @param contentResolver
	 * @return
	 */
	public static String[] getFirstNameLastName(String contactId , ContentResolver contentResolver){
		// Defaults both slots to EMPTY so that a contact with no name row, or a name row with null
		// columns, still yields two non-null strings.
		String[] firstNameAndLastName = new String[]{EMPTY, EMPTY};
		// Filters Data rows by the structured-name MIME type and by CONTACT_ID. Every raw contact
		// aggregated under that contact can contribute a name row.
		String where = ContactsContract.Data.MIMETYPE + " = ? AND " + StructuredName.CONTACT_ID + " = ? ";
		String[] whereParams = new String[]{StructuredName.CONTENT_ITEM_TYPE,contactId};
		// A null projection returns all columns, so GIVEN_NAME and FAMILY_NAME are both available
		// to getColumnIndex below.
		Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, where, whereParams, null);
		// With several name rows, each field is overwritten independently by the last non-null
		// value. For example, rows (Ann, null) then (null, Lee) yield ["Ann", "Lee"].
		while(cursor.moveToNext()){
			String firstName=cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
			String lastName=cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
			if(firstName != null){
				firstNameAndLastName[0] = firstName;
			}
			if(lastName != null){
				firstNameAndLastName[1] = lastName;
			}
		}
		cursor.close();
		return firstNameAndLastName;
	}
	
	/**
	 * Reads Contacts.PHOTO_ID, which is the Data row _ID of the contact's photo. The result is
	 * null when the contact has no photo or the contact id matches no row. updateContact uses this
	 * value to decide whether to update the photo row in place or insert a new one.
	 */
	private static String getPhotoId(String contactId , ContentResolver contentResolver){
		Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.PHOTO_ID}, Contacts._ID + " = ? ", new String[]{contactId}, null);
		String photoId = null;
		if(cursor.moveToFirst()){
			photoId = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_ID));
			cursor.close();
		}
		return photoId;
	}
	
	
	/**
	 * 获取联系人头像
	 * @param id
	 * @param resolver
	 * @return
	 */
	public static Bitmap  getPhoto(String id, ContentResolver resolver) {
		// Fetches the photo in two steps. First it reads PHOTO_ID from the Contacts table, then
		// queryContactBitmap reads the blob from that Data row. The result is null when the
		// contact is unknown or has no photo id.
		String[] projection = new String[]{
				ContactsContract.Contacts.PHOTO_ID
		};
		String selection = Contacts._ID+"=?";
		Cursor cursor = resolver.query(Contacts.CONTENT_URI, projection, selection, new String[]{id}, null);
		Bitmap bitmap = null;
		// A contact row whose PHOTO_ID is null skips the blob lookup, and the method returns the
		// initial null bitmap.
		if(cursor.moveToFirst()){
			String photoResId = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_ID));
			if(photoResId != null){
				bitmap = queryContactBitmap(photoResId,resolver);
			}
			cursor.close();
		}else{
			// No contact row for the id: the cursor is closed here and null is returned at once.
			cursor.close();
			return null;
		}
	
	    return bitmap;          
	}
	
	/**
	 * Looks up a single Data row by its _ID and decodes its PHOTO blob with BitmapFactory.
	 * BitmapFactory returns null when the bytes are not a decodable image, so the result can be
	 * null even when a row exists.
	 */
	private static Bitmap queryContactBitmap(String photoResId, ContentResolver resolver) {
        String selection = Data._ID+"=?";
        String[] projection = new String[]{
        		ContactsContract.CommonDataKinds.Photo.PHOTO
        };
        Cursor cursor = resolver.query(
                Data.CONTENT_URI, 
                projection, 
                selection, new String[]{photoResId}, null);
        Bitmap contactPhoto = null;
        // Only the first row is used. An _ID selection matches at most one Data row.
        if (cursor.moveToFirst()) {
        	byte[] data = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
            contactPhoto = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        cursor.close();
        return contactPhoto;
    }
    
    /**
     * 返回联系人的邮箱
     * @param contactId
     * @return
     */
    public static ArrayList<Email> getEmails(String contactId , ContentResolver contentResolver){
    	// Queries the email-specific URI, which already limits rows to email data, so only
    	// CONTACT_ID has to be filtered. TYPE and _ID are read as ints, and later turned into
    	// strings for the model.
    	Cursor cursor = contentResolver.query(CommonDataKinds.Email.CONTENT_URI, 
        		new String[]{CommonDataKinds.Email.DATA,CommonDataKinds.Email.TYPE,CommonDataKinds.Email.LABEL,CommonDataKinds.Email._ID},
        		ContactsContract.Data.CONTACT_ID + " = ? ", 
        		new String[]{contactId},null);
    	ArrayList<Email> emails = new ArrayList<Email>();
    	while(cursor.moveToNext()){
    		
    		String emailValue = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Email.DATA));
    		int emailType = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Email.TYPE));
    		int emailID = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Email._ID));
    		// Keeps rows whose type is one of the four platform email types named here. Rows of
    		// type 0 (custom) are kept with their label, and rows of any other type are silently
    		// dropped.
    		if(CommonDataKinds.Email.TYPE_HOME == emailType 
    				|| CommonDataKinds.Email.TYPE_WORK == emailType
    				|| CommonDataKinds.Email.TYPE_MOBILE == emailType
    				|| CommonDataKinds.Email.TYPE_OTHER == emailType){
    			Email email = new Email();
    			email.setType(String.valueOf(emailType));
    			email.setValue(emailValue);
    			// The row _ID is kept as a string so that updateContact can target this exact Data
    			// row in an update selection.
    			email.set_id(String.valueOf(emailID));
    			emails.add(email);
    		}else if(emailType == 0){
    			String emailLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
    			Email email = new Email();
    			email.setType(String.valueOf(emailType));
    			email.set_id(String.valueOf(emailID));
    			email.setValue(emailValue);
    			email.setLabel(emailLabel);
    			emails.add(email);
    		}
    	}
    	cursor.close();
    	return emails;
    }
    
    private static ArrayList<Address> getAddresses(String contactId , ContentResolver contentResolver){
    	// Unlike the email query, this one goes to the generic Data URI, so it must also filter by
    	// the structured-postal MIME type to avoid picking up other data kinds.
    	Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, 
    			new String[]{StructuredPostal.STREET, StructuredPostal.CITY, StructuredPostal.REGION,StructuredPostal.POBOX, StructuredPostal.POSTCODE,  StructuredPostal.COUNTRY,StructuredPostal.TYPE,StructuredPostal.LABEL,StructuredPostal._ID},
    			ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? ",
    			new String[]{contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE},null);
    	ArrayList<Address> addresses = new ArrayList<Address>();
    	while(cursor.moveToNext()){
    		String street = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
    		String city = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
    		String state = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
    		String POBOX = cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX));
    		String postCode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
    		String country = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
    		int type = cursor.getInt(cursor.getColumnIndex(StructuredPostal.TYPE));
    		int addressID = cursor.getInt(cursor.getColumnIndex(StructuredPostal._ID));
    		 // Compares the decimal string of the integer type with the class codes "1", "2" and
    		 // "3". For example, type 2 becomes "2" and equals STRUCTUREDPOSTAL_TYPE_WORK, so the
    		 // row is kept. Any type other than these three and 0 is skipped.
    		 if(STRUCTUREDPOSTAL_TYPE_HOME.equals(String.valueOf(type))
    				 || STRUCTUREDPOSTAL_TYPE_WORK.equals(String.valueOf(type)) 
    				 || STRUCTUREDPOSTAL_TYPE_OTHER.equals(String.valueOf(type))){
    			 Address address = new Address();
	    		 address.setCity(city);
	    		 address.setCountry(country);
	    		 address.setPoBox(POBOX);
	    		 address.setState(state);
	    		 address.setType(String.valueOf(type));
	    		 address.set_id(String.valueOf(addressID));
	    		 address.setPostcode(postCode);
	    		 address.setStreet(street);
    			 addresses.add(address);
    		 }else if(type == 0){
    			 String homeLabel = cursor.getString(cursor.getColumnIndex(StructuredPostal.LABEL));
    			 Address address = new Address();
	    		 address.setCity(city);
	    		 address.setCountry(country);
	    		 address.setPoBox(POBOX);
	    		 address.setState(state);
	    		 address.setType(String.valueOf(type));
	    		 address.set_id(String.valueOf(addressID));
	    		 address.setPostcode(postCode);
	    		 address.setStreet(street);
	    		 address.setLabel(homeLabel);
    			 addresses.add(address);
    		 }
    		 
    	}
    	cursor.close();
    	return addresses;
    }
    
    public static Note getNote(String contactId , ContentResolver contentResolver){
    	// Filters Data rows by contact id and note MIME type. Only the first matching row is
    	// turned into a Note.
    	Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, 
    			new String[]{CommonDataKinds.Note.NOTE,CommonDataKinds.Note._ID},
    			ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? ",
    			new String[]{contactId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE},null);
    	// Remains null when the contact has no note row, which is how updateContact decides
    	// between inserting and updating a note.
    	Note note = null;
    	if(cursor.moveToFirst()){
    		String noteValue = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Note.NOTE));
    		int noteId = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Note._ID));
    		note = new Note();
    		// The Data _ID is kept so that a later update can select this exact row.
    		note.set_id(String.valueOf(noteId));
    		note.setValue(noteValue);
    	}
    	cursor.close();
    	return note;
    }
    
    public static Organization getOrganization(String contactId , ContentResolver contentResolver){
    	// Same pattern as getNote: the first organization row found becomes the result, and the
    	// result is null when there is none. Only COMPANY, TITLE and _ID are projected.
    	Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, 
    			new String[]{ContactsContract.CommonDataKinds.Organization.COMPANY, ContactsContract.CommonDataKinds.Organization.TITLE, ContactsContract.CommonDataKinds.Organization._ID},
    			ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? ",
    			new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE},null);
    	
    	Organization organization = null;
    	
    	if(cursor.moveToFirst()){
    		String jobPosition = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
    		String company = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
    		int organizationId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization._ID));
    		organization = new Organization();
    		organization.setTitle(jobPosition);
    		organization.setCompany(company);
    		organization.set_id(String.valueOf(organizationId));
    	}
    	cursor.close();
    	return organization;
    }
    
    public static ArrayList<Event> getEvents(String contactId , ContentResolver contentResolver){
    	// Reads events from the Data URI, filtered by event MIME type, with START_DATE kept as the
    	// provider's raw string.
    	Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, 
    			new String[]{CommonDataKinds.Event.START_DATE,CommonDataKinds.Event.TYPE,CommonDataKinds.Event.LABEL,CommonDataKinds.Event._ID},
    			ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? ",
    			new String[]{contactId, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE},null);
    	
    	ArrayList<Event> events = new ArrayList<Event>();
    	while(cursor.moveToNext()){
    		String date = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Event.START_DATE));
    		int type = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Event.TYPE));
    		int id = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Event._ID));
    		// Keeps the three class codes "1", "2" and "3" plus custom type 0 with its label. For
    		// example, a row of type 3 yields "3", which equals EVNET_TYPE_BIRTHDAY, so it is
    		// kept.
    		if(EVNET_TYPE_ANNIVERSARY.equals(String.valueOf(type)) 
    				||EVNET_TYPE_BIRTHDAY.equals(String.valueOf(type))
    				||EVNET_TYPE_OTHER.equals(String.valueOf(type))){
    			Event event = new Event();
    			event.setType(String.valueOf(type));
    			event.set_id(String.valueOf(id));
    			event.setValue(date);
    			events.add(event);
    		}else if(type == 0){
    			String label = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Event.LABEL));
    			Event event = new Event();
    			event.setType(String.valueOf(type));
    			event.set_id(String.valueOf(id));
    			event.setValue(date);
    			event.setLabel(label);
    			events.add(event);
    		}
    	}
    	cursor.close();
    	return events;
    }
    
    public static ArrayList<Phone> getPhones(String contactId , ContentResolver contentResolver){
    	// The phone-specific URI restricts rows to phone data, so only the contact id has to be
    	// filtered.
    	Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
    			new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, 
    				ContactsContract.CommonDataKinds.Phone.TYPE,
    				ContactsContract.CommonDataKinds.Phone._ID,
    				ContactsContract.CommonDataKinds.Phone.LABEL},
    			ContactsContract.Data.CONTACT_ID + " = ? ", 
    			new String[]{contactId},null);
    	ArrayList<Phone> phones = new ArrayList<Phone>();
    	
    	while(cursor.moveToNext()){
    		String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
    		int phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
    		int phoneNumberID = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
    		// Accepts exactly the five class codes "1", "2", "3", "4" and "7", plus 0 for custom
    		// entries. A row whose type is, for example, 5 matches none of them and is not 0, so
    		// it is left out of the result.
    		if(PHONE_TYPE_MOBILE.equals(String.valueOf(phoneType)) 
    				|| PHONE_TYPE_HOME.equals(String.valueOf(phoneType)) 
    				|| PHONE_TYPE_WORK.equals(String.valueOf(phoneType)) 
    				|| PHONE_TYPE_OTHER.equals(String.valueOf(phoneType)) 
    				|| PHONE_TYPE_WORK_FAX.equals(String.valueOf(phoneType))){
    			
    			 Phone phone = new Phone();
    			 phone.setNo(phoneNumber);
    			 phone.setType(String.valueOf(phoneType));
    			 phone.set_id(String.valueOf(phoneNumberID));
    			 phones.add(phone);
    		}else if(phoneType == 0){
    			String phoneLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
    			Phone phone = new Phone();
    			phone.setNo(phoneNumber);
    			 phone.setType(String.valueOf(phoneType));
    			 phone.set_id(String.valueOf(phoneNumberID));
    			
    			 phone.setLabel(phoneLabel);
    			 phones.add(phone);
    		}
    	}
    	cursor.close();
    	return phones;
    }
    
    /**
     * 获得本地联系人ID
     * @param contactID
     * @param contentResolver
     * @param accountType
     * @param accountName
     * @return
     */
    public static Long getRawContactId(String contactID,ContentResolver contentResolver,String accountType,String accountName) {
		// Narrows RawContacts to one account (type and name) and one aggregate contact, so the
		// result identifies the raw contact that account contributes.
		String where = RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.ACCOUNT_NAME + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ? ";
		String[] whereParams = new String[]{accountType,accountName, contactID };
		// Stays 0 when the query returns null or matches no row, so callers cannot tell a missing
		// raw contact apart from an id of 0.
		Long rawContactId = 0L; 
		Cursor cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{ RawContacts._ID }, where, whereParams, null); 
		if (cursor != null) { 
			if (cursor.moveToFirst()) { 
				rawContactId = cursor.getLong(cursor.getColumnIndex(RawContacts._ID));
			} 
			cursor.close(); 
		}
		return rawContactId;
    }
    /**
	 * 保存通讯录列表
	 * @param contacts
	 * @return
	 */
	public static ArrayList<Integer> saveContact(ArrayList<Contact> contacts,ContentResolver contentResolver){
		// Returns one entry per input contact, in input order. Each entry is a contact id, or -1
		// where saving that contact failed. A null list gives an empty result.
		ArrayList<Integer> contactIds = new ArrayList<Integer>();
		if(contacts != null){
			for(Contact contact : contacts){
				int contactId = saveContact(contact,contentResolver);
				contactIds.add(contactId);
			}
		}
		return contactIds;
	}
	
	/**
	 * Same as the overload above, but every contact is stored under the given account type and
	 * name.
	 */
	public static ArrayList<Integer> saveContact(ArrayList<Contact> contacts ,String accountType ,String accountName , ContentResolver contentResolver){
		ArrayList<Integer> contactIds = new ArrayList<Integer>();
		if(contacts != null){
			for(Contact contact : contacts){
				int contactId = saveContact(contact, accountType , accountName, contentResolver);
				contactIds.add(contactId);
			}
		}
		return contactIds;
	}
	
	/**
	 * 保存单个联系人
	 * @param contact
	 * @return 成功，返回联系人ID；失败，返回-1.
	 */
	public static int saveContact(Contact contact ,ContentResolver contentResolver){
		// Delegates with EMPTY for both the account type and the account name.
		return saveContact(contact, EMPTY, EMPTY, contentResolver);
	}
	
	/**
	 * 保存单个联系人
	 * @param contact
	 * @param accountType
	 * @param accountName
	 * @return
	 */
	public static int saveContact(Contact contact ,String accountType ,String accountName ,ContentResolver contentResolver){
		// A null contact returns -1 before anything is sent to the provider.
		if(contact == null){
			return -1;
		}
		// Stays -1 unless the batch succeeds and the new raw contact's CONTACT_ID can be read back
		// afterwards.
		int contactID = -1;
		// getFirstName and getLastName must not return null, because isEmpty is called on them
		// directly. An empty string simply becomes EMPTY.
		String name = contact.getFirstName().isEmpty() ? EMPTY : contact.getFirstName();
		String lastName = contact.getLastName().isEmpty() ? EMPTY : contact.getLastName();
		// Puts the last name first with no separator, so last "Lee" and first "Ann" give "LeeAnn".
		// When both names are empty, the result is EMPTY.
		String displayName = contact.getFirstName().isEmpty() && contact.getLastName().isEmpty() ? EMPTY : contact.getLastName() + contact.getFirstName();
		// Operation 0 inserts the raw contact, with aggregation disabled so it is not merged
		// automatically with other contacts. Every later insert fills RAW_CONTACT_ID through
		// withValueBackReference(..., 0), which takes the id produced by operation 0. The raw
		// contact insert must therefore stay first in this list.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		/*预插入联系人*/
		/*准备联系人*/
		operations.add(ContentProviderOperation
		        .newInsert(RawContacts.CONTENT_URI)
		        .withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
		        .withValue(RawContacts.ACCOUNT_TYPE, accountType)
		        .withValue(RawContacts.ACCOUNT_NAME, accountName)
		        .build());
		/*填写联系人名字*/
		operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.GIVEN_NAME, name)
				.withValue(StructuredName.FAMILY_NAME, lastName)
				.withValue(StructuredName.DISPLAY_NAME, displayName)
				.build());
		
		// A note row is added only when the Contact has a Note object. That object's value is
		// written as given, even if it is null.
		if(contact.getNote() != null){
			operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(CommonDataKinds.Note.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Note.NOTE, contact.getNote().getValue())
					.build());
		}
		
		/*地址准备*/
		Collection<Address> addresses = contact.getAddresses();
		// Each address writes only POSTCODE and FORMATTED_ADDRESS, the latter taken from
		// getAddress(). No TYPE, street or city columns are set here.
		if(addresses != null){
			for(Address address: addresses){
				operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
						.withValue(StructuredPostal.POSTCODE, address.getPostcode())
						.withValue(StructuredPostal.FORMATTED_ADDRESS, address.getAddress())
						.build());
			}
		}
	
		
		/*邮箱准备*/
		Collection<Email> emails = contact.getEmails();
		// An empty or null email type falls back to the platform TYPE_WORK constant. Any other
		// value is passed on as the model's string, so it must hold a number the provider accepts.
		if(emails != null){
			for(Email email : emails){
					operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(CommonDataKinds.Email.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Email.TYPE,TextUtils.isEmpty(email.getType()) ? CommonDataKinds.Email.TYPE_WORK : email.getType())
						.withValue(CommonDataKinds.Email.DATA, email.getValue())
						.withValue(CommonDataKinds.Email.LABEL, email.getLabel())
						.build());
				
			}
		}
		
		/*电话准备*/
		Collection<Phone> phones = contact.getPhones();
		// Phones follow the email pattern, except that a missing type defaults to TYPE_MOBILE. The
		// number is written to the DATA column.
		if(phones != null){
			for(Phone phone : phones){
					operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Phone.TYPE,TextUtils.isEmpty(phone.getType()) ? CommonDataKinds.Phone.TYPE_MOBILE : phone.getType())
						.withValue(CommonDataKinds.Phone.DATA, phone.getNo())
						.withValue(CommonDataKinds.Phone.LABEL, phone.getLabel())
						.build());
				
			}
		}
		
		 /*头像准备*/
    	if(contact.getPhotoBase64() != null && !contact.getPhotoBase64().equals("")){ //证明有头像
    		// The Base64 text is decoded to bytes, turned into a Bitmap, then re-encoded as JPEG
    		// at quality 100 before being stored. If decoding fails, for example because of bad
    		// Base64 or bytes that yield no bitmap (so compress throws), the exception is caught
    		// and printed. The contact is then saved without a photo.
    		try {
	    		byte[] data = Base64.decode(contact.getPhotoBase64());
	    		Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
	    		ByteArrayOutputStream base64Image = new   ByteArrayOutputStream(); //base64Image局部变量   
	    		photo.compress(Bitmap.CompressFormat.JPEG, 100, base64Image);  
	    		operations.add(ContentProviderOperation
	    			    .newInsert(ContactsContract.Data.CONTENT_URI)
	    			    .withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, 0)
	    			    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
	    			    .withValue(Photo.PHOTO, base64Image.toByteArray())
	    			    .build()); 
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	/*工作信息*/ 
    	Organization organization = contact.getOrganization();
    	// An organization row is added only when one is present, with company and title copied
    	// from it.
    	if(organization != null){
    		operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
    				.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
    				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
    				.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.getOrganization().getCompany())
    				.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, contact.getOrganization().getTitle())
    				.build());
    	}
    	
		/*诞辰纪念日*/
    	Collection<Event> events = contact.getEvents();
    	// Events without a type are stored as birthdays. The date string goes to START_DATE
    	// exactly as given.
    	if(events != null){
    		for(Event event : events){
    			operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
    				.withValueBackReference(CommonDataKinds.Event.RAW_CONTACT_ID, 0)
    				.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
    				.withValue(CommonDataKinds.Event.TYPE, TextUtils.isEmpty(event.getType()) ? CommonDataKinds.Event.TYPE_BIRTHDAY : event.getType())
    				.withValue(CommonDataKinds.Event.START_DATE,event.getValue())
    				.withValue(CommonDataKinds.Event.LABEL, event.getLabel())
    				.build());
    		}
    	}
    	
    	
		try {
			// results[0] belongs to operation 0, the raw contact insert. Its uri ends with the new
			// raw contact's id.
			ContentProviderResult[] results = contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
			if(results != null && results.length > 0){
				Uri rawContactUri = results[0].uri;
				// Queries the new raw contact's uri, selecting on its own id (the last path
				// segment), to read CONTACT_ID, the aggregate contact the provider created for it.
				Cursor cursor = contentResolver.query(rawContactUri, new String[]{ContactsContract.Data.CONTACT_ID}, ContactsContract.RawContacts._ID + " = ? ", new String[]{rawContactUri.getLastPathSegment()}, null);
				if(cursor.getCount() > 0){
					// Only one row is expected. If several came back, the last one's CONTACT_ID
					// would be returned.
					while(cursor.moveToNext()){
						contactID = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					}
					cursor.close();
				}
			}
		} catch (Exception  e) {
			// Any failure in the batch or the read-back is logged, and contactID stays -1.
			Log.e("RawContacts save", e.getMessage() != null? e.getMessage():"");
		}
		return contactID;
	}
	
	/**
	 * 本地通讯录注册
	 * @param contact
	 * @return
	 */
	public static int insertContact(Contact contact ,ContentResolver contentResolver){
		// A null contact returns -1 at once.
		if(contact == null){
			return -1;
		}
		// The Contact's id is used directly as the raw contact id, and an empty string becomes 0.
		// Parsing happens before the try block, so a non-numeric id makes this method throw
		// NumberFormatException rather than return -1.
		int rawContactId = contact.getContactId().equals("") ? 0 : Integer.valueOf(contact.getContactId());
		// As in saveContact, both names must be non-null, and the display name is built last name
		// first.
		String name = contact.getFirstName().isEmpty() ? EMPTY : contact.getFirstName();
		String lastName = contact.getLastName().isEmpty() ? EMPTY : contact.getLastName();
		String displayName = contact.getFirstName().isEmpty() && contact.getLastName().isEmpty() ? EMPTY : contact.getLastName() + contact.getFirstName();
		// No raw contact is inserted here. Every row sets RAW_CONTACT_ID to rawContactId directly,
		// so the rows attach to whatever raw contact already has that id.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		/*填写联系人名字*/
		operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(StructuredName.RAW_CONTACT_ID, rawContactId)
				.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.GIVEN_NAME, name)
				.withValue(StructuredName.FAMILY_NAME, lastName)
				.withValue(StructuredName.DISPLAY_NAME, displayName)
				.build());
		
		if(contact.getNote() != null){
			operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(CommonDataKinds.Note.RAW_CONTACT_ID, rawContactId)
					.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Note.NOTE, contact.getNote().getValue())
					.build());
		}
		
		/*地址准备*/
		Collection<Address> addresses = contact.getAddresses();
		if(addresses != null){
			for(Address address: addresses){
				// Unlike saveContact, every structured address field is written separately, and a
				// missing type defaults to TYPE_HOME.
				operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(StructuredPostal.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
						.withValue(StructuredPostal.TYPE, TextUtils.isEmpty(address.getType()) ? StructuredPostal.TYPE_HOME : address.getType())
						.withValue(StructuredPostal.STREET, address.getStreet())
						.withValue(StructuredPostal.CITY, address.getCity())
						.withValue(StructuredPostal.REGION, address.getState())
						.withValue(StructuredPostal.POBOX, address.getPoBox())
						.withValue(StructuredPostal.POSTCODE, address.getPostcode())
						.withValue(StructuredPostal.COUNTRY, address.getCountry())
						.withValue(StructuredPostal.LABEL, address.getLabel())
						.build());
			}
		}
	
		
		/*邮箱准备*/
		Collection<Email> emails = contact.getEmails();
		if(emails != null){
			for(Email email : emails){
					operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(CommonDataKinds.Email.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Email.TYPE,TextUtils.isEmpty(email.getType()) ? CommonDataKinds.Email.TYPE_WORK : email.getType())
						.withValue(CommonDataKinds.Email.DATA, email.getValue())
						.withValue(CommonDataKinds.Email.LABEL, email.getLabel())
						.build());
				
			}
		}
		
		/*电话准备*/
		Collection<Phone> phones = contact.getPhones();
		if(phones != null){
			for(Phone phone : phones){
					operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Phone.TYPE,TextUtils.isEmpty(phone.getType()) ? CommonDataKinds.Phone.TYPE_MOBILE : phone.getType())
						.withValue(CommonDataKinds.Phone.DATA, phone.getNo())
						.withValue(CommonDataKinds.Phone.LABEL, phone.getLabel())
						.build());
				
			}
		}
		
    	/*头像准备*/
    	if( (contact.getPhotoPath() != null) && (!contact.getPhotoPath().equals("")) && (true == new File(contact.getPhotoPath()).isFile()) )
    	{ //证明有头像
		   // Reached only when the photo path names an existing regular file. The image is decoded
		   // with ARGB_8888 and re-encoded as PNG. PNG is lossless, so the quality argument of 100
		   // has no effect.
		   BitmapFactory.Options options = new BitmapFactory.Options();  
		   options.inPreferredConfig = Bitmap.Config.ARGB_8888;  
		   Bitmap bmp= BitmapFactory.decodeFile(contact.getPhotoPath(), options);
   		   ByteArrayOutputStream base64Image = new   ByteArrayOutputStream(); //base64Image局部变量   
   		   bmp.compress(Bitmap.CompressFormat.PNG, 100, base64Image);
    		byte[] imgData = base64Image.toByteArray();
    		// The photo row carries the re-encoded PNG bytes and attaches to the same raw contact
    		// id as the other rows.
    		operations.add( ContentProviderOperation
    			    .newInsert(ContactsContract.Data.CONTENT_URI)
    			    .withValue(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, rawContactId)
    			    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
    			    .withValue(Photo.PHOTO, imgData)
    			    .build()); 
    	}
    	
    	/*工作信息*/
    	operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
    			.withValue(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactId)
    			.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
    			.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.getDepartment())
    			.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, contact.getOfficeLocation())
    			.build());
    	
		// The organization row queued just above is always added, even when getDepartment and
		// getOfficeLocation are null. Its COMPANY comes from getDepartment and its TITLE from
		// getOfficeLocation. On success the method returns the raw contact id it was given, so an
		// empty id returns 0. On failure it logs the error and returns -1.
		try {
			contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
		} catch (Exception  e) {
			Log.e("RawContacts save", e.getMessage() != null? e.getMessage():"");
			return -1;
		}
		return rawContactId;
	}
	
	/**
	 * 更新
	 * @param contact
	 * @param contentResolver
	 * @return
	 */
	public static Boolean updateContact(Contact contact , ContentResolver contentResolver){
		// Holds false for a null contact or a failed batch. It becomes true only after applyBatch
		// returns without throwing.
		Boolean updated = false;
		if(contact == null){
			return updated;
		}

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		Long rawContactId = 0L;
		// Takes the first raw contact under the aggregate contact id. New rows for kinds not yet
		// stored are inserted under it. If there is none, rawContactId stays 0.
		Cursor cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{ RawContacts._ID }, RawContacts.CONTACT_ID + " = ? ", new String[]{contact.getContactId()}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				rawContactId = cursor.getLong(cursor.getColumnIndex(RawContacts._ID));
			}
			cursor.close();
		}
		/*电话*/
		Collection<Phone> phones = contact.getPhones();
		// For each incoming phone, this code looks for a stored phone of the same type string. An
		// equal number needs no change, a different number updates that stored row's DATA, and no
		// same-type row leads to an insert. Stored phones absent from the input are never deleted.
		// For example, stored {"2","111"} with incoming {"2","222"} and {"1","333"} produces one
		// update and one insert.
		Collection<Phone> savedPhones = getPhones(contact.getContactId(), contentResolver);
		Boolean isSaved = false;
		// getPhones() must not be null and each phone's type must be non-null, because both are
		// used directly. Labels are not changed for matched rows.
		for(Phone phone : phones){
			isSaved = false;
			for(Phone savedPhone : savedPhones){
				if(phone.getType().equals(savedPhone.getType())){
					isSaved = true;
					if(phone.getNo().equals(savedPhone.getNo())){
						break;
					}
					operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(ContactsContract.Data._ID + " = ? ",new String[]{savedPhone.get_id()})
					.withValue(CommonDataKinds.Phone.DATA, phone.getNo())
					.build());
					break;
				}
			}
			if(!isSaved){
				operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
				.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.Phone.TYPE,TextUtils.isEmpty(phone.getType()) ? CommonDataKinds.Phone.TYPE_MOBILE : phone.getType())
				.withValue(CommonDataKinds.Phone.DATA, phone.getNo())
				.withValue(CommonDataKinds.Phone.LABEL, phone.getLabel())
				.build());
			}
		}
		/*备注*/
		Note note = getNote(contact.getContactId(), contentResolver);
		if(contact.getNote() != null){
			if(note != null){
				operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
			    .withSelection(ContactsContract.Data._ID + " = ? ",new String[]{note.get_id()})
			    .withValue(CommonDataKinds.Note.NOTE, contact.getNote().getValue())
			    .build());
			}else{
				operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
					.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Note.NOTE, contact.getNote().getValue())
					.build());
			}
		}
		/*邮箱*/
		isSaved = false;
		// Emails use the phone matching rule: the first stored email of the same type is updated
		// only when its value differs, and an unmatched type is inserted. The list and each type
		// must be non-null.
		Collection<Email> emails = contact.getEmails();
		Collection<Email> saveEmails = getEmails(contact.getContactId(), contentResolver);
		for(Email email: emails){
			isSaved = false;
			for(Email saveEmail : saveEmails){
				if(email.getType().equals(saveEmail.getType())){
					isSaved = true;
					if(!email.getValue().equals(saveEmail.getValue())){
						operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(ContactsContract.Data._ID + " = ? ",new String[]{saveEmail.get_id()})
						.withValue(CommonDataKinds.Email.DATA, email.getValue())
						.build());
					}
					break;
				}
			}
			if(!isSaved){
				operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID,rawContactId)
				.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.Email.TYPE,TextUtils.isEmpty(email.getType()) ? CommonDataKinds.Email.TYPE_WORK : email.getType())
				.withValue(CommonDataKinds.Email.DATA, email.getValue())
				.withValue(CommonDataKinds.Email.LABEL, email.getLabel())
				.build());
			}
		}
		
		/*诞辰纪念日*/
		isSaved = false;
		Collection<Event> events = contact.getEvents();
		// Events follow the same type-matching rule. Only START_DATE changes on update, and new
		// events default to the birthday type.
		Collection<Event> saveEvents = getEvents(contact.getContactId(), contentResolver);
		for(Event event : events){
			isSaved = false;
			for(Event savedEvent : saveEvents){
				if(event.getType().equals(savedEvent.getType())){
					isSaved = true;
					if(!event.getValue().equals(savedEvent.getValue())){
						operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
			    			.withSelection(ContactsContract.Data._ID + " = ? ",new String[]{savedEvent.get_id()})
			    			.withValue(CommonDataKinds.Event.START_DATE,event.getValue())
			    			.build());
					}
					break;
				}
			}
			if(!isSaved){
				operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
				    .withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
				    .withValue(CommonDataKinds.Event.TYPE, TextUtils.isEmpty(event.getType()) ? CommonDataKinds.Event.TYPE_BIRTHDAY : event.getType())
				    .withValue(CommonDataKinds.Event.START_DATE,event.getValue())
				    .withValue(CommonDataKinds.Event.LABEL, event.getLabel())
				    .build());
			}
		}
		
		/*工作*/
		Organization organization = getOrganization(contact.getContactId(), contentResolver);
		if(contact.getOrganization() != null){
			if(organization != null){
				operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
		    			   .withSelection(ContactsContract.Data._ID + " = ? ",new String[]{organization.get_id()})
		    			   .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.getOrganization().getCompany())
		    			   .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, contact.getOrganization().getTitle())
		    			   .build());
			}else{
				operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
    				.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
    				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
    				.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.getOrganization().getCompany())
    				.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, contact.getOrganization().getTitle())
    				.build());
			}
		}
		/*头像*/
		if(contact.getPhotoBase64() != null && !contact.getPhotoBase64().equals("")){ //证明有头像
    		// The photo is decoded and re-encoded as JPEG as in saveContact. Any failure is
    		// caught, so the rest of the update still goes ahead without a photo change.
    		try {
	    		byte[] data = Base64.decode(contact.getPhotoBase64());
	    		Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
	    		ByteArrayOutputStream base64Image = new   ByteArrayOutputStream(); //base64Image局部变量   
	    		photo.compress(Bitmap.CompressFormat.JPEG, 100, base64Image);  
	    		// A non-null PHOTO_ID is the Data _ID of the current photo row, whose blob is
	    		// replaced in place. Otherwise a new photo row is inserted under rawContactId.
	    		String photoForUpdateId = getPhotoId(contact.getContactId(), contentResolver);
	    		if(photoForUpdateId != null){
		    		operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
		    				.withSelection(Data._ID + " = ? ", new String[]{photoForUpdateId})
		    				.withValue(Photo.PHOTO, base64Image.toByteArray())
		    				.build());
	    		} else {
	    			operations.add(ContentProviderOperation
		    			    .newInsert(ContactsContract.Data.CONTENT_URI)
		    			    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
		    			    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
		    			    .withValue(Photo.PHOTO, base64Image.toByteArray())
		    			    .build());
	    		}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
		
		updated = false;
		try {
			// All queued updates and inserts go to the provider in one call. Any exception is
			// logged, and updated stays false.
			contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
			updated = true;
		} catch (Exception  e) {
			Log.e("insertContact", "RawContacts update Exception\n" + (e.getMessage() != null? e.getMessage():""));
		}
		return updated;
	}
	
	/**
	 * 获取所有联系人的Id
	 * @return
	 */
	public static ArrayList<String> getAllContactsID(ContentResolver contentResolver){
		// Lists one CONTACT_ID per raw contact not marked deleted. An aggregate made of two raw
		// contacts therefore appears twice, and raw contacts with a null CONTACT_ID are skipped.
		ArrayList<String> contactIdList = new ArrayList<String>();
		Cursor cursor = contentResolver.query(RawContacts.CONTENT_URI,
	    		new String[]{RawContacts.CONTACT_ID},
	    		RawContacts.DELETED + " = ? ", 
	    		new String[]{"0"},null);
		 if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String contactId = cursor.getString(cursor.getColumnIndex(RawContacts.CONTACT_ID));
				if(contactId != null){
					contactIdList.add(contactId);
				}
			}
			cursor.close();
		}
		return contactIdList;
	}
	
	/**
	 * The number is URI-encoded before being appended to the lookup path, so characters such as
	 * '+' or spaces do not split the path. The result is true when the first match has a non-null
	 * display name.
	 */
	public static boolean isContactByNumber(ContentResolver mResolver,String number){
        Cursor cursor = null;
        String name=null;
        try {
            cursor = mResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

            if(cursor!=null && cursor.moveToFirst()){
                name=cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }

        } finally {
            // The finally block closes the cursor even if the query or the read throws.
            if(cursor!=null)
                cursor.close();
        }

        return name!=null;


    }

	public static boolean isContactByName(ContentResolver mResolver,String name){
		Cursor cursor = null;
		String tel=null;
		try {
			// Matches DISPLAY_NAME by exact equality, so case or spacing differences count as no
			// match. The result is true when at least one row is found.
			cursor = mResolver.query(ContactsContract.Contacts.CONTENT_URI,new String[]{ContactsContract.Contacts.DISPLAY_NAME},ContactsContract.Contacts.DISPLAY_NAME +" = ?" ,new String[]{name} , null);
			while(cursor.moveToNext()) {
			    tel = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
			}
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return tel!=null;
	}

    public static String getContactIDByNumber(ContentResolver mResolver, String number) {
        Cursor cursor = null;
        // PhoneLookup matches on the number, and _ID in the result is the id of the matched
        // contact. Only the first match is used.
        cursor = mResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[] {
                        ContactsContract.PhoneLookup.NUMBER,
                        ContactsContract.PhoneLookup._ID,
                        ContactsContract.PhoneLookup.TYPE
                }, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            return cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
        }
        // An empty string, not null, signals that no contact has this number.
        return "";
    }

    public static List<String> isContactByNumberAndName(ContentResolver mResolver,String number, String name){
	    // Collects the ids of matches whose phone TYPE is PHONE_TYPE_MOBILE and whose display name
	    // equals name exactly. The list is empty when nothing qualifies, and name must be
	    // non-null.
	    List<String> ids = new ArrayList<>();

        Cursor cursor = null;
        cursor = mResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[] {
                        ContactsContract.PhoneLookup.NUMBER,
                        ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup._ID,
                        ContactsContract.PhoneLookup.TYPE
                }, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Every column of every lookup row is written to the log at error level before it
                // is filtered.
                for(int i=0;i<cursor.getColumnCount();i++){
                    Log.e("cursor",cursor.getColumnName(i) + "  " +cursor.getString(i));
                }

                // TYPE is read as a string so that it can be compared with the string code "2"
                // directly.
                String type = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
                if(PHONE_TYPE_MOBILE.equals(type)){
                    if(name.equals(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)))){
                        ids.add(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID)));
                    }
                }
            }
        }
        return ids;
    }
	
    public static ArrayList<String> getAllContacts(ContentResolver contentResolver){
		ArrayList<String> contactIdList = new ArrayList<String>();
		// Runs the same query as getAllContactsID and builds the same list: one CONTACT_ID per
		// non-deleted raw contact.
		Cursor cursor = contentResolver.query(RawContacts.CONTENT_URI,
	    		 new String[]{RawContacts.CONTACT_ID},
	    		RawContacts.DELETED + " = ? ", 
	    		new String[]{"0"},null);
		 if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String contactId = cursor.getString(cursor.getColumnIndex(RawContacts.CONTACT_ID));
				if(contactId != null){
					contactIdList.add(contactId);
				}
			}
			cursor.close();
		}
		return contactIdList;
	}



	/**
	 * 获取联系人信息
	 * @param contentResolver
	 * @return
	 */
	public static String getContactInfo(ContentResolver contentResolver ) throws JSONException{
		ArrayList<String> contactIdList = new ArrayList<String>();
		// Reads all Data rows for all contacts, sorted by raw_contact_id, so that the rows of one
		// raw contact arrive together. The grouping below depends on that order.
		Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, null, null,
				"raw_contact_id");

		String mimetype = "";
		JSONObject jsonTmp = new JSONObject();
		JSONObject contactData = new JSONObject();

		// -1 cannot equal a real raw contact id, so the first row always opens a new JSON object.
		int lastRawContactId = -1;
		/*输出中联系人的序号*/
		int contactIndex = 0;

		while (cursor.moveToNext()) {
			int contact_id = cursor.getInt(cursor.getColumnIndex("raw_contact_id"));
			// Each change of raw contact id starts a fresh object, stored under "contact" plus a
			// running index. For example, ids 7, 7, 9 give "contact0" for 7 and "contact1" for 9.
			// Later rows of the same raw contact fill the current object.
			if (lastRawContactId != contact_id) {
				jsonTmp = new JSONObject();
				contactData.put("contact" + contactIndex, jsonTmp);
				contactIndex++;
				lastRawContactId = contact_id;
			}

			mimetype = cursor.getString(cursor.getColumnIndex("mimetype"));

			// The generic data columns are the ones StructuredName maps its fields to: data2 given
			// name, data3 family name, data4 prefix, data5 middle, data6 suffix, and data7 to
			// data9 the phonetic names. Putting a null value removes the key, so absent fields
			// leave no key.
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
				String displayName = cursor.getString(cursor.getColumnIndex("data1"));//显示名称
				String prexName = cursor.getString(cursor.getColumnIndex("data4"));//前缀
				String middleName = cursor.getString(cursor.getColumnIndex("data5"));//中间名

				String firstName = cursor.getString(cursor.getColumnIndex("data2"));
				String lastName = cursor.getString(cursor.getColumnIndex("data3"));
				String suffix = cursor.getString(cursor.getColumnIndex("data6"));//后缀

				String phoneticGivenName = cursor.getString(cursor.getColumnIndex("data7"));
				String phoneticMiddleName = cursor.getString(cursor.getColumnIndex("data8"));//音标中间名
				String phoneticFamilyName = cursor.getString(cursor.getColumnIndex("data9"));
				jsonTmp.put("prefix", prexName);
				jsonTmp.put("firstName", firstName);
				jsonTmp.put("middleName", middleName);
				jsonTmp.put("lastname", lastName);
				jsonTmp.put("suffix", suffix);
				jsonTmp.put("phoneticFirstName", phoneticGivenName);
				jsonTmp.put("phoneticMiddleName", phoneticMiddleName);
				jsonTmp.put("phoneticLastName", phoneticFamilyName);

			}

			// Each phone type maps to its own key. A second phone of the same type overwrites the
			// first, so only the last one appears.
			if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
				String Number = cursor.getString(cursor.getColumnIndex("data1"));//电话号码
				int NumberType = cursor.getInt(cursor.getColumnIndex("data2"));//电话号码类型

				if (CommonDataKinds.Phone.TYPE_MOBILE == NumberType){//保存移动电话
					jsonTmp.put("mobile", Number);
				}
				if (CommonDataKinds.Phone.TYPE_HOME == NumberType){//保存住宅电话
					jsonTmp.put("homeNum", Number);
				}

				if (CommonDataKinds.Phone.TYPE_WORK == NumberType){
					jsonTmp.put("jobNum", Number);
				}
				if (CommonDataKinds.Phone.TYPE_FAX_WORK == NumberType){
					jsonTmp.put("workFax", Number);
				}
				if (CommonDataKinds.Phone.TYPE_FAX_HOME == NumberType){
					jsonTmp.put("homeFax", Number);
				}
				if (CommonDataKinds.Phone.TYPE_PAGER == NumberType){
					jsonTmp.put("pager", Number);
				}
				if (CommonDataKinds.Phone.TYPE_COMPANY_MAIN == NumberType){//保存公司总机
					jsonTmp.put("jobTel", Number);
				}
				if (CommonDataKinds.Phone.TYPE_WORK_MOBILE == NumberType){//保存工作移动电话
					jsonTmp.put("jobMobile", Number);
				}

				if (CommonDataKinds.Phone.TYPE_MAIN == NumberType){//保存主要电话
					jsonTmp.put("tel", Number);
				}
				if (CommonDataKinds.Phone.TYPE_CALLBACK == NumberType){//保存回拨电话
					jsonTmp.put("quickNum", Number);
				}
				if (CommonDataKinds.Phone.TYPE_CAR == NumberType){//保存车载电话
					jsonTmp.put("carNum", Number);
				}
				if (CommonDataKinds.Phone.TYPE_ISDN == NumberType){//保存ISDN电话
					jsonTmp.put("isdn", Number);
				}
				if (CommonDataKinds.Phone.TYPE_WORK_PAGER == NumberType){//保存工作呼机
					jsonTmp.put("jobPager", Number);
				}
				if (CommonDataKinds.Phone.TYPE_RADIO == NumberType){//保存无线装置
					jsonTmp.put("wirelessDev", Number);
				}
				if (CommonDataKinds.Phone.TYPE_ASSISTANT == NumberType){//保存助理电话
					jsonTmp.put("assistantNum", Number);
				}
				if (CommonDataKinds.Phone.TYPE_TELEX == NumberType){//保存电报
					jsonTmp.put("telegram", Number);
				}
				if (CommonDataKinds.Phone.TYPE_TTY_TDD == NumberType){
					jsonTmp.put("tty_tdd", Number);
				}
				if (CommonDataKinds.Phone.TYPE_MMS == NumberType){//保存MMS电话
					jsonTmp.put("mms", Number);
				}
				jsonTmp.put("mobileEmail", Number);
			}


			// Only birthday and anniversary events are emitted. Events of other types are ignored.
			if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimetype)) {
				String birthday = cursor.getString(cursor.getColumnIndex("data1"));//事件日期
				int eventType = cursor.getInt(cursor.getColumnIndex("data2"));//事件类型

				if (CommonDataKinds.Event.TYPE_BIRTHDAY == eventType){//保存下生日
					jsonTmp.put("birthday", birthday);
				}

				if (CommonDataKinds.Event.TYPE_ANNIVERSARY == eventType){
					jsonTmp.put("anniversary", birthday);
				}
			}


			//即时消息
			if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimetype)){

				// For IM rows, data5 is the protocol. AIM and MSN both write to "workMsg", so
				// whichever row comes last wins, while QQ goes to "instantsMsg".
				int NumberType = cursor.getInt(cursor.getColumnIndex("data5"));//协议类型

				if (ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM == NumberType){
					jsonTmp.put("workMsg",cursor.getString(cursor.getColumnIndex("data1")));
				}else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN == NumberType){
					jsonTmp.put("workMsg",cursor.getString(cursor.getColumnIndex("data1")));
				}

				if (ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ == NumberType){
					jsonTmp.put("instantsMsg",cursor.getString(cursor.getColumnIndex("data1")));
				}

			}

			if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimetype)) {

				String noteNumber = cursor.getString(cursor.getColumnIndex("data1"));//备注
				jsonTmp.put("remark", noteNumber);
			}

			if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
				String noteNumber = cursor.getString(cursor.getColumnIndex("data1"));//昵称
				jsonTmp.put("nickName", noteNumber);
			}

			// Only organization rows of TYPE_CUSTOM are emitted, reading company from data1, title
			// from data4 and department from data5.
			if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {

				int NumberType = cursor.getInt(cursor.getColumnIndex("data2"));//组织类型
				if (CommonDataKinds.Organization.TYPE_CUSTOM == NumberType){
					jsonTmp.put("company",cursor.getString(cursor.getColumnIndex("data1")));
					jsonTmp.put("jobTitle",cursor.getString(cursor.getColumnIndex("data4")));
					jsonTmp.put("department",cursor.getString(cursor.getColumnIndex("data5")));
				}
			}

			if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimetype)) {

				int NumberType = cursor.getInt(cursor.getColumnIndex("data2"));//网址类型
				// Custom and home websites share the "home" key, homepage goes to "homePage", and
				// work goes to "workPage". Other website types are skipped.
				if (CommonDataKinds.Website.TYPE_CUSTOM == NumberType || CommonDataKinds.Website.TYPE_HOME == NumberType){
					jsonTmp.put("home",cursor.getString(cursor.getColumnIndex("data1")));
				}else if (CommonDataKinds.Website.TYPE_HOMEPAGE == NumberType){//保存个人主页
					jsonTmp.put("homePage",cursor.getString(cursor.getColumnIndex("data1")));
				}


				if (CommonDataKinds.Website.TYPE_WORK == NumberType){//保存工作网址
					jsonTmp.put("workPage",cursor.getString(cursor.getColumnIndex("data1")));
				}
			}

			if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {

				// Postal columns map as follows: data4 street, data5 PO box, data6 neighborhood,
				// data7 city, data8 region, data9 postcode and data10 country. Work, home and
				// other addresses each get their own key set, and a repeated type overwrites the
				// earlier one.
				int NumberType = cursor.getInt(cursor.getColumnIndex("data2"));//地址类型

				if (CommonDataKinds.StructuredPostal.TYPE_WORK == NumberType){//保存工作地址
					jsonTmp.put("street",cursor.getString(cursor.getColumnIndex("data4")));
					jsonTmp.put("ciry",cursor.getString(cursor.getColumnIndex("data7")));//市
					jsonTmp.put("box",cursor.getString(cursor.getColumnIndex("data5")));//邮政信箱
					jsonTmp.put("area",cursor.getString(cursor.getColumnIndex("data6")));//区域
					jsonTmp.put("state",cursor.getString(cursor.getColumnIndex("data8")));//地区,即省
					jsonTmp.put("zip",cursor.getString(cursor.getColumnIndex("data9")));//邮政编码
					jsonTmp.put("country",cursor.getString(cursor.getColumnIndex("data10")));//国家
				}

				if (CommonDataKinds.StructuredPostal.TYPE_HOME == NumberType){//保存家庭地址
					jsonTmp.put("homeStreet",cursor.getString(cursor.getColumnIndex("data4")));
					jsonTmp.put("homeCity",cursor.getString(cursor.getColumnIndex("data7")));//市
					jsonTmp.put("homeBox",cursor.getString(cursor.getColumnIndex("data5")));//邮政信箱
					jsonTmp.put("homeArea",cursor.getString(cursor.getColumnIndex("data6")));//区域
					jsonTmp.put("homeState",cursor.getString(cursor.getColumnIndex("data8")));//地区,即省
					jsonTmp.put("homeZip",cursor.getString(cursor.getColumnIndex("data9")));//邮政编码
					jsonTmp.put("homeCountry",cursor.getString(cursor.getColumnIndex("data10")));//国家
				}

				if (CommonDataKinds.StructuredPostal.TYPE_OTHER == NumberType){//保存其它地址
					jsonTmp.put("otherStreet",cursor.getString(cursor.getColumnIndex("data4")));
					jsonTmp.put("otherCity",cursor.getString(cursor.getColumnIndex("data7")));//市
					jsonTmp.put("otherBox",cursor.getString(cursor.getColumnIndex("data5")));//邮政信箱
					jsonTmp.put("otherArea",cursor.getString(cursor.getColumnIndex("data6")));//区域
					jsonTmp.put("otherState",cursor.getString(cursor.getColumnIndex("data8")));//地区,即省
					jsonTmp.put("otherZip",cursor.getString(cursor.getColumnIndex("data9")));//邮政编码
					jsonTmp.put("otherCountry",cursor.getString(cursor.getColumnIndex("data10")));//国家

				}
			}


		 }

		// After all rows have been grouped, the whole result is logged at info level and returned
		// as a single JSON string. A JSONException thrown along the way propagates to the caller.
		cursor.close();
		Log.i("contactData", contactData.toString());
		return contactData.toString();
	}
}
