/*
 * Opens the messaging app addressed to the phone number in the "params" extra, then finishes at
 * once. An empty or missing number finishes without opening anything.
 */
package com.dalvevan.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class CMinkSms extends Activity
{
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        Bundle	arg = getIntent().getExtras();
		
		// 전화번호
    	String sParams	= arg.getString("params");
		Log.d("MinkTrace", "Number : " + sParams);		
		if(sParams!=null && !sParams.equals(""))
		{
			openSms(sParams);
		}
		else
			finish();
    }
    
    private void openSms(String sNumber)
    {
    	try
    	{
    		// ACTION_SENDTO with an "sms:" URI opens message compose. The finally block closes
    		// this activity even when no app handles the intent.
    		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + sNumber));
    		
    		startActivity(smsIntent);
    	} 
    	catch (Exception e)
		{  
    		Log.e("MinkError", "openSms Error : " + e.getMessage());
		}  
    	finally
    	{
    		finish();
    	}
    }
}
