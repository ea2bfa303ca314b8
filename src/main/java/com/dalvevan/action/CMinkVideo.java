/*
 * Lets the user pick a video from the gallery and returns its file path. onCreate records the
 * "formid" extra and opens the MediaStore video picker. onActivityResult turns the picked URI into
 * a path and sets "formid|path" on the launching intent as the result. A cancel or any failure
 * returns an empty result with RESULT_CANCELED, and the activity finishes once the gallery request
 * returns.
 */
package com.dalvevan.action;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import com.dalvevan.IMinkDefine;

public class CMinkVideo extends Activity
{
	private String				m_sFormId = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        m_sFormId = "";
		Bundle	arg = getIntent().getExtras();		
		m_sFormId = arg.getString("formid");
    	openGalleryVideo();
    }

	private void openGalleryVideo()
	{
		try {
	        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(galleryIntent, IMinkDefine.MINK_GALLERY);
		
		} catch (Exception e) {
			Log.e("MinkError", "openGalleryVideo Error : " +e.getMessage()) ;
		}
    }

	/**
	 * Same picker, but choosing between videos and images; both use the MINK_GALLERY request code.
	 */
	private void openGalleryEx(boolean isVideo) {
		
		try {
			Intent galleryIntent = null;
			if(isVideo)
			{
				galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			}
			else
			{
	    		galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			startActivityForResult(galleryIntent, IMinkDefine.MINK_GALLERY);
		} catch (Exception e) {
			Log.e("MinkError", "openGallery Error : " +e.getMessage()) ;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

    	Log.d("MinkTrace", "requestCode : " + requestCode);
    	Log.d("MinkTrace", "resultCode : " + resultCode);

		// 갤러리
		if(requestCode == IMinkDefine.MINK_GALLERY)
    	{
	        if (resultCode == RESULT_OK)
	        {
	            try {
                    String[] projection = {MediaStore.Video.Media.DATA};
			    	// managedQuery resolves the DATA column, which holds the file path for the
			    	// content URI.
			    	Cursor cursor = managedQuery(data.getData(), projection, null, null, null);
			    	if(cursor==null)
					{
						String txtPath = data.getDataString();
						
						if(txtPath.startsWith("file://"))
						{
							txtPath = txtPath.substring(7);
						}
						// %20 " "
						txtPath = txtPath.replace("%20", " ");
						Intent i = getIntent();
				    	i.putExtra("result", m_sFormId + "|" + txtPath);
				        setResult(RESULT_OK, i);
					}
					else
					{
						// A missing column makes getColumnIndexOrThrow throw, and the catch below
						// returns the empty cancelled result. The path is read from the first row.
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			            
			            cursor.moveToFirst();
			            Log.d("MinkTrace", "CMinkGallery Path : " + cursor.getString(column_index));
				    	Intent i = getIntent();
				    	i.putExtra("result", m_sFormId + "|" + cursor.getString(column_index));
				        setResult(RESULT_OK, i);
				        cursor.close();
					}
	            } catch (Exception e) {
	            	Log.e("MinkError", "CMinkGallery Exception : " +e.getMessage()) ;
	            	Intent i = getIntent();
	            	i.putExtra("result", "");
	            	setResult(RESULT_CANCELED, i);
				}
	        }
	        else {
	        	Intent i = getIntent();
	        	i.putExtra("result", "");
	        	setResult(RESULT_CANCELED, i);
	        }
    		// The activity finishes for every result of the gallery request.
    		finish();
    	}
    }
}
