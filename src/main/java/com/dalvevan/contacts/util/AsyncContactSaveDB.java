/*
 * Runs on a background thread to rebuild the local contact table from the device address book,
 * then reports a count to a listener on the UI thread. doInBackground opens the database file, and
 * inside one transaction it deletes all rows and reads each contact that has a phone number
 * through ContactUtility. Each contact's phones, emails, organization, birthday event and photo
 * are flattened into fourteen text columns, and one row is inserted per contact. onPostExecute
 * hands the count string to the listener. Any params[0] other than TYPE_SAVE_DB skips all of this
 * and yields "0".
 */
package com.dalvevan.contacts.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.contacts.data.Contact;
import com.dalvevan.contacts.data.Email;
import com.dalvevan.contacts.data.Event;
import com.dalvevan.contacts.data.Organization;
import com.dalvevan.contacts.data.Phone;
import com.dalvevan.listener.IContactListener;
import com.minkutil.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Replaces the contents of LORSANIX_CONTACT with one row for each device contact that has a phone
 * number. The result string is the number of rows handed to insert.
 */
public class AsyncContactSaveDB extends AsyncTask<String, Void, String> {
    /**
     * Used for the external files directory, for opening the database and for every
     * ContentResolver query.
     */
    private Context mContext;
    /**
     * Called in onPostExecute without a null check, so it must be non-null.
     */
    private IContactListener mListener;

    /**
     * The only params[0] value that makes doInBackground do any work.
     */
    public static final String TYPE_SAVE_DB = "save_db";

    public AsyncContactSaveDB(Context c, IContactListener listener) {
        mContext = c;
        mListener = listener;
    }

    @Override
    protected void onPostExecute(String json) {
        // A cancelled task reports null instead of the count string.
        if (isCancelled()) json = null;
        mListener.complete(json);
    }

    @Override
    protected String doInBackground(String... params) {
        // Opened only inside the TYPE_SAVE_DB branch, so it stays null for any other type.
        SQLiteDatabase db = null;
        // Only the first argument is read; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String type = params[0];
        // Returned even when a later exception rolls the transaction back, in which case the table
        // keeps its earlier rows while the count still reflects the inserts attempted.
        int iContact = 0;
        
		// Column values for the row being built. Most are reset for each contact, but strRemark1
		// to strRemark3 are never assigned and go into every row as empty strings.
		String strContactID	= "";	
		String strName		= "";
		String strPhone     = "";
		String strEmail		= "";	
		String strImage      = "";
		String strTel    	= "";	
		String strCompanyName 	= "";
		String strDepartment    = "";
		String strPosition 		= "";
		String strBirthdate    	= "";
		String strFax    		= "";	
		String strRemark1    	= "";
		String strRemark2 		= "";
		String strRemark3    	= "";
    		
        if (type.equals(TYPE_SAVE_DB)) {

        	// The database file sits under the app's external files directory, in the Data folder.
        	// openOrCreateDatabase creates the file if it is absent, and LORSANIX_CONTACT is made
        	// here when it is not there yet.
        	CMinkLogMan.WriteT("AsyncContactSaveDB DB Path :: " + (mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "Data" + "/" + "LORSANIX_CM.sqlit"));
        	db = mContext.openOrCreateDatabase(mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "Data" + "/" + "LORSANIX_CM.sqlit", Context.MODE_PRIVATE, null);
        	// Every column is TEXT and there is no key, so duplicate ids are not rejected by the
        	// table itself.
        	db.execSQL("CREATE TABLE IF NOT EXISTS LORSANIX_CONTACT (id TEXT, name TEXT, phoneno TEXT, email TEXT, imagepath TEXT, tel TEXT, companyname TEXT, department TEXT, position TEXT, birthdate TEXT, fax TEXT, remark1 TEXT, remark2 TEXT, remark3 TEXT);");
        	
        	// The delete and all inserts share this transaction. If anything throws before
        	// setTransactionSuccessful, endTransaction rolls back the delete as well, and the old
        	// rows stay in place.
        	db.beginTransaction();
        	
        	try
        	{
        		db.execSQL("delete from LORSANIX_CONTACT;");

        		String[] columns = {ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME};

                // Only contacts with HAS_PHONE_NUMBER equal to 1 are returned; the 1 is passed as
                // a bound argument.
                String selection_contacts = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ? ";
                String[] selectionArgs_contacts = {"1"};

                Cursor contacts = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, columns, selection_contacts, selectionArgs_contacts, null);

                String strVal = "";
                // With no matching contacts the loop is skipped and only the delete is committed,
                // leaving the table empty.
                int iRet = contacts.getCount();
                if (iRet > 0)
			    {
                    while(contacts.moveToNext() == true)
                    {
                    	// Column 0 is _ID, by the order of the projection above.
                    	strVal = contacts.getString(0);
                    	
                    	if(strVal != null)
                    	{
                    		Contact contact = ContactUtility.getContact(strVal, mContext.getContentResolver()); 
                    		
                    		// A contact with an empty display name gets no row and is not counted.
                    		if(contact.getDisplayName().equals("") == true)
                    		{
                    			continue;
                    		}
                    		
                    		strContactID 	= contact.getContactId();
        					strName			= contact.getDisplayName();
        					
        					// These are cleared for each contact so that one without, for example,
        					// a fax number does not inherit the previous contact's value.
        					strTel 			= "";
        					strPhone		= "";
        					strFax			= "";
        					
        					strEmail		= "";
        					
        					strCompanyName 	= "";  // 회사 데이터가 없다. 회사명은 DB 작업 안함.
        					strDepartment	= "";
        					strPosition		= "";
        					strBirthdate	= "";
        					strImage		= "";
        					
        					// Only the work, mobile and work-fax types are kept. Types are
        					// compared as strings against String.valueOf of the int constants, and
        					// a later number of the same type overwrites an earlier one.
        					for(Phone phone : ContactUtility.getPhones(strContactID, mContext.getContentResolver()))
        					{
								if( true == phone.getType().equals(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK)) )
								{
									strTel		= phone.getNo();
								}
								
								if( true == phone.getType().equals(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)) )
								{
									strPhone	= phone.getNo();
								}
								
								if( true == phone.getType().equals(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)) )
								{
									strFax		= phone.getNo();
								}
        					}
        					
        					// All emails end up in one string of label:value entries separated by
        					// ^, so two emails give "label1:value1^label2:value2". The four known
        					// types get fixed labels; any other type uses its custom label, or the
        					// TYPE_OTHER label when that label is null or empty.
        					for(Email email : ContactUtility.getEmails(strContactID, mContext.getContentResolver()))
        					{
        						String strTemptype = "";
        						
								if( true == email.getType().equals(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Email.TYPE_WORK)) )
								{
									strTemptype = "회사";
								}
								else if( true == email.getType().equals(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Email.TYPE_HOME)) )
								{
									strTemptype = "집";
								}
								else if( true == email.getType().equals(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Email.TYPE_MOBILE)) )
								{
									strTemptype = "개인";
								}
								else if( true == email.getType().equals(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Email.TYPE_OTHER)) )
								{
									strTemptype = "기타";
								}
								else
								{
									strTemptype = email.getLabel();
									if(strTemptype == null || strTemptype.equals("") == true)
									{
										strTemptype = "기타";
									}
								}
								
								if(strEmail.equals("") == true)
								{
									strEmail = strTemptype + ":" + email.getValue();
								}
								else
								{
									strEmail = strEmail + "^" + strTemptype + ":" + email.getValue();
								}
        					}
        					
        					// getOrganization can return null, which leaves position and
        					// department empty. The organization's company is stored in the
        					// department column, while companyname stays empty.
        					Organization organization = ContactUtility.getOrganization(strContactID,
                                    mContext.getContentResolver());
        					if(organization == null)
        					{
        						strPosition = "";
        						strDepartment = "";
        					}
        					else
        					{
        						strPosition = organization.getTitle();
        						strDepartment = organization.getCompany();
        					}
        					
        					// Only the first event whose type is TYPE_BIRTHDAY is used; the break
        					// keeps later birthday entries from overwriting it.
        					for(Event event: ContactUtility.getEvents(strContactID, mContext.getContentResolver()))
        					{
        						if(true == event.getType().equals(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)))
        						{
        							strBirthdate = event.getValue();
        							break;
        						}
        					}
        					
        					// The photo is stored inline rather than as a file path. It is
        					// compressed to JPEG at quality 100 and Base64-encoded into the
        					// imagepath column; with no photo the column stays empty.
        					Bitmap bmpPhoto = ContactUtility.getPhoto(strContactID,
                                    mContext.getContentResolver());
        					
        					if(bmpPhoto != null)
        					{
        						ByteArrayOutputStream stream = new ByteArrayOutputStream();
        						bmpPhoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        						byte[] byteArray = stream.toByteArray();
        						
        						try
        						{
        							// If the charset is unsupported, the catch leaves imagepath
        							// empty, and the row is still inserted.
        							strImage = new String(Base64.encode(byteArray), "UTF-8");
        						}
        						catch ( UnsupportedEncodingException e )
        						{
        							e.printStackTrace();
        							strImage = "";
        						}
                               
        					}
        					
        					if(db != null)
        					{
                            	// The formatted SQL text only goes to the log. The row itself is
                            	// written through ContentValues, so the values are bound rather
                            	// than spliced into SQL.
                            	CMinkLogMan.WriteT("AsyncContactSaveDB DATA :: " + String.format("insert into LORSANIX_CONTACT values('%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s');",
            		            		strContactID, strName, strPhone, strEmail, strImage, strTel, strCompanyName, strDepartment, strPosition, strBirthdate, strFax, strRemark1, strRemark2, strRemark3));
                            	
                            	ContentValues cv = new ContentValues();
                            	cv.put("id", strContactID);
                            	
                            	cv.put("name", strName);
                            	cv.put("phoneno", strPhone);
                            	cv.put("tel", strTel);
                            	
                            	cv.put("email", strEmail);
                            	cv.put("companyname", strCompanyName);
                            	cv.put("department", strDepartment);
                            	
                            	cv.put("position", strPosition);
                            	cv.put("imagepath", strImage);
                            	cv.put("birthdate", strBirthdate);
                            	
                            	cv.put("fax", strFax);
                            	cv.put("remark1", strRemark1);
                            	cv.put("remark2", strRemark2);
                            	cv.put("remark3", strRemark3);

                                // insert returns -1 on failure instead of throwing, and iContact
                                // is incremented either way.
                                db.insert("LORSANIX_CONTACT", null, cv);
                                
                                ++iContact;
        					}
                    	}
                    }
                    contacts.close();
			    }
                
                // Reached only when the whole loop finishes without an exception; endTransaction
                // then commits the delete together with all inserts.
                db.setTransactionSuccessful();
        	}
        	catch(Exception e)
        	{
        		// Any exception in the try block stops processing early. Because
        		// setTransactionSuccessful was not reached, endTransaction discards the delete and
        		// every insert.
        		CMinkLogMan.WriteT("AsyncContactSaveDB Exception :: " + e.getMessage());
        	}
        	finally
        	{
        		CMinkLogMan.WriteT("AsyncContactSaveDB End :: " + iContact);
        		// endTransaction commits or rolls back depending on whether
        		// setTransactionSuccessful was reached, and it has to run before close.
        		db.endTransaction(); //transaction 처리는 마지막에
				if (db != null) { db.close(); }
        	}
        }
        // The count is returned as a decimal string, so it is "0" whenever type is not
        // TYPE_SAVE_DB.
        return iContact + "";
    }

	/**
	 * Nothing is prepared before the background work starts.
	 */
	@Override
	protected void onPreExecute() {
	}
}
