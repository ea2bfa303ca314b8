/*
 * Rebuilds the same LORSANIX_CONTACT table as AsyncContactSaveDB, but it reads the contacts Data
 * table through one cursor instead of querying each contact separately. Rows come back sorted by
 * contact_id, and doInBackground accumulates column values while the id stays the same. The
 * accumulated contact is inserted when the id changes, and once more at the last cursor row.
 * Emails still come from ContactUtility, fetched repeatedly until one is found for the current
 * contact. The insert count is returned as a string and handed to the listener in onPostExecute,
 * or null if the task was cancelled.
 */
package com.dalvevan.contacts.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.contacts.data.Contact;
import com.dalvevan.contacts.data.Email;
import com.dalvevan.listener.IContactListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Takes one String argument, which must equal TYPE_SAVE_DB for any work to happen; the String
 * result is an insert count.
 */
public class AsyncContactSaveDBEx extends AsyncTask<String, Void, String> {
    private Context mContext;
    private IContactListener mListener;

    /**
     * Same value as in AsyncContactSaveDB; only this params[0] value triggers the rebuild.
     */
    public static final String TYPE_SAVE_DB = "save_db";

    public AsyncContactSaveDBEx(Context c, IContactListener listener) {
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
        SQLiteDatabase db = null;
        // Only the first argument is read, so at least one must be passed to execute.
        String type = params[0];
        int iContact = 0;
        
		// Accumulators for the contact currently being read. They persist across that contact's
		// cursor rows and are reset when the id changes. strImage and the three remarks are never
		// assigned, so those columns are always empty.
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
		
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		JSONObject jContact = new JSONObject();
		JSONObject output = new JSONObject();
		
        if (type.equals(TYPE_SAVE_DB)) {

        	CMinkLogMan.WriteT("AsyncContactSaveDB DB Path :: " + (mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "Data" + "/" + "LORSANIX_CM.sqlit"));
        	// No CREATE TABLE runs here, so LORSANIX_CONTACT must already exist. Otherwise the
        	// delete throws, the catch logs it, the transaction rolls back and "0" is returned.
        	db = mContext.openOrCreateDatabase(mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "Data" + "/" + "LORSANIX_CM.sqlit", Context.MODE_PRIVATE, null);
        	
        	// The delete and all inserts commit together, or none of them do if an exception skips
        	// setTransactionSuccessful.
        	db.beginTransaction();
        	
        	try
        	{
        		db.execSQL("delete from LORSANIX_CONTACT;");

                String selection_contacts = null;
                String[] selectionArgs_contacts = null;
				// HAS_PHONE_NUMBER is a contact-level column exposed on the Data URI. Every data
				// row of a contact with a phone number therefore matches, including name, email,
				// event and organization rows.
				selection_contacts = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = ? ";
				String[] selectionArgs_contacts1 = {"1"};
				selectionArgs_contacts = selectionArgs_contacts1;
				
                // A null projection returns all columns. Sorting by contact_id is what lets the
                // loop treat consecutive rows as one contact.
                Cursor contacts_cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection_contacts, selectionArgs_contacts, "contact_id");
              
                CMinkLogMan.WriteT("AsyncContactSaveDB curor value :: " + contacts_cursor.toString());
                
                // -1 means no contact has started yet.
                int previousId = -1;
				while(contacts_cursor.moveToNext())
				{
					// The grouping key is read from the contact_id column, the same column the
					// rows are sorted by.
					final int rawContactId = contacts_cursor.getInt(contacts_cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));

					// rows are sorted by contact_id; a new id starts a new contact
					if(previousId != rawContactId)
					{
						// On an id change, the finished previous contact is written first;
						// previousId of -1 skips this on the very first row.
						if(db != null && previousId != -1)
						{
							CMinkLogMan.WriteT("AsyncContactSaveDB DATA :: " +
		            			String.format("insert into LORSANIX_CONTACT values('%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s');",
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
	                    	db.insert("LORSANIX_CONTACT", null, cv);
							
							++iContact;
						}
						
						// The new contact starts with its id. Clearing strEmail also re-enables
						// the email lookup below for this contact.
						strContactID = "" + rawContactId;
						previousId = rawContactId;
						
						strName			= "";
						strPhone     	= "";
						strEmail		= "";	
						strTel    		= "";	
						strCompanyName	= "";
						strDepartment 	= "";
						strPosition 	= "";
						strBirthdate 	= "";
						strFax    		= "";
		    		}
					
		    		// Each data row has a single mimetype, so at most one of these blocks matches
		    		// per row; a name row sets the display name.
		    		if(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(
		                contacts_cursor.getString(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE))))
		            {
		    			strName = contacts_cursor.getString(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		            }
		    		
		    		if(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(
		                contacts_cursor.getString(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE))))
		            {
		    			// Phone type code 2 fills phoneno, 3 fills tel and 4 fills fax. A later
		    			// row with the same code overwrites the earlier number.
		    			if((2 == contacts_cursor.getInt(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))))
		    			{
		    				strPhone = contacts_cursor.getString(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		    			}
		    			
		    			if((3 == contacts_cursor.getInt(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))))
		    			{
		    				strTel = contacts_cursor.getString(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		    			}
		    			if((4 == contacts_cursor.getInt(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))))
		    			{
		    				strFax = contacts_cursor.getString(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		    			}
		            }
		    		
		    		// While no email has been found for this contact, every data row re-runs the
		    		// lookup; once strEmail is nonempty, the rest of the contact's rows skip it.
		    		// Labels and the ^ separator follow the same rules as AsyncContactSaveDB, for
		    		// example "label1:value1^label2:value2".
		    		if(strEmail.equals("") == true)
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
		    		
		    		if(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(
		                contacts_cursor.getString(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.MIMETYPE))))
		            {
		    			// Only event rows of type 3 set birthdate, taken from START_DATE.
		    			if((3 == contacts_cursor.getInt(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE))))
		    			{
		    				strBirthdate = contacts_cursor.getString(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
		    			}
		            }
		    		
		    		if(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(
		                contacts_cursor.getString(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.MIMETYPE))))
		            {
		    			// Only organization rows of type 0 are read. Company goes to companyname,
		    			// title to position and department to department.
		    			if((0 == contacts_cursor.getInt(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE))))
		    			{
		    				strCompanyName = contacts_cursor.getString(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
		    				strPosition = contacts_cursor.getString(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
		    				strDepartment = contacts_cursor.getString(contacts_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
		    			}
		            }
		    		
					// The last cursor row has no following id change, so the contact in progress
					// is inserted here. Example with ids 5, 5, 7: at the row with 7, contact 5 is
					// inserted on the id change, and since that row is also last, contact 7 is
					// inserted once its values are read.
					if(db != null && contacts_cursor.isLast())
					{
						CMinkLogMan.WriteT("AsyncContactSaveDB DATA :: " +
			            	String.format("insert into LORSANIX_CONTACT values('%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s');",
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
                    	// insert returns -1 on failure instead of throwing, and iContact still
                    	// advances.
                    	db.insert("LORSANIX_CONTACT", null, cv);
                        
                        ++iContact;
					}
				}
				
				contacts_cursor.close();
				
				// Reached only if the loop completes; otherwise endTransaction undoes the delete
				// and the inserts.
				db.setTransactionSuccessful();
        	}
        	catch(Exception e)
        	{
        		// Any exception ends processing early and leaves the transaction unmarked, so the
        		// earlier table contents are kept.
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
        // The count is returned as a decimal string, so it is "0" when type is not TYPE_SAVE_DB or
        // nothing was inserted.
        return iContact + "";
    }

	@Override
	protected void onPreExecute() {
	}
}
