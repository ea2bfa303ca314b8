/*
 * Opens the system share chooser for text or for one image described by the "params" extra.
 * onCreate parses params into type, file path, body and subject fields. sendShareData builds an
 * ACTION_SEND intent from those fields, Base64-decodes the body and subject, attaches the file as
 * a stream when a path was given, and finishes after starting the chooser.
 */
package com.dalvevan.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.minkutil.Base64;

import java.io.File;

public class CMinkShare extends Activity
{
	String shareType = "";
	String shareSubject = "";
	String shareText = "";
	String shareFile = "";
	Context mContext = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		Bundle	arg = getIntent().getExtras();
		String	 sParams = arg.getString("params");

		Log.d("MinkTrace", "sParams : " + sParams);
		
		if(sParams!=null && !sParams.equals(""))
		{
			// Padding every '|' with spaces stops split from dropping empty fields, and trim later
			// removes the padding. Example: "text||abc" becomes "text | | abc", which splits into
			// three fields with body "" and subject "abc".
			String [] arr = sParams.replaceAll("\\|", " \\| ").split("\\|");
			
			try
			{
				// Accepted forms are "text|body[|subject]" and "image|path[|body[|subject]]". Any
				// other type or field count leaves the fields empty, and a plain text share is
				// sent.
				if(arr.length>1)
				{
					shareType = arr[0];
					shareType = shareType.trim();
					
					if(shareType.equalsIgnoreCase("text"))
					{
						// text
						
						if(arr.length==2)
						{
							// text | body
							shareText = arr[1].trim();
						}
						else if(arr.length==3)
						{
							// text | body   | subject
							shareText = arr[1].trim();
							shareSubject = arr[2].trim();
						}
					}
					else if(shareType.equalsIgnoreCase("image"))
					{
						// image
						
						if(arr.length==2)
						{
							// image | path
							shareFile = arr[1].trim();
						}
						else if(arr.length==3)
						{
							// image | path | body
							shareFile = arr[1].trim();
							shareText = arr[2].trim();
						}
						else if(arr.length==4)
						{
							// image | path | body | subject
							shareFile = arr[1].trim();
							shareText = arr[2].trim();
							shareSubject = arr[3].trim();
						}
					}
				}
			}
			catch(Exception e1) 
			{
				e1.printStackTrace();
				finish();
			}
		}
		else {
			// finish only marks the activity to close, so onCreate continues and sendShareData
			// still runs below.
			finish();
		}
		
		if(shareFile!=null && !shareFile.equals(""))
		{
			sendShareData(true, shareFile);
		}
		else
		{
			sendShareData(false, null);
		}
	}
	
	private void sendShareData(boolean isFiles, String Path)
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		Uri uri = null;

		i.addCategory(Intent.CATEGORY_DEFAULT);
		if(isFiles) 
		{
			i.setType("image/*");
			try
			{
				File saveFolder = new File(Path);
				
				uri = Uri.fromFile(saveFolder);				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				isFiles = false;
				i.setType("text/plain");
			}
			
		}
		else
		{
			i.setType("text/plain");
		}
		
		if(!shareSubject.equals(""))
		{
			try
			{
				// Subject and body arrive Base64-encoded; a value that fails to decode becomes "".
				// The decoded bytes are read with the platform default charset.
				shareSubject = new String(Base64.decode(shareSubject));
			}
			catch(Exception e)
			{
				e.printStackTrace();
				shareSubject = "";
			}			
		}
		
		if(!shareText.equals(""))
		{
			try
			{
				shareText = new String(Base64.decode(shareText));
			}
			catch(Exception e)
			{
				e.printStackTrace();
				shareText = "";
			}			
		}
		
		i.putExtra(Intent.EXTRA_SUBJECT, shareSubject); 
		i.putExtra(Intent.EXTRA_TEXT, shareText);
	
		if(isFiles) 
		{
			int targetSdkVersion = -1;
			try
			{
				final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				targetSdkVersion = info.applicationInfo.targetSdkVersion;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}			
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || targetSdkVersion < Build.VERSION_CODES.N)
			{			
				i.putExtra(Intent.EXTRA_STREAM, uri);
			}
			else
			{
				i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".fileprovider", new File(Path)));
			}
		}
		// The send intent is wrapped in a chooser so the user picks the target app.
		i = Intent.createChooser(i,"공유");
			
		startActivity(i);
		
		finish();
	}

}
