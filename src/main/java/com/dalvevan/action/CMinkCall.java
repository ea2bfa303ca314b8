/*
 * Opens the phone dialer filled in with the number from the "params" extra, then finishes; a
 * missing or empty number just finishes. ACTION_DIAL only shows the number and needs no call
 * permission, so onCreate goes straight to openDial. The permission request path reaches openDial
 * again through the callback, using the callNumber field.
 */
package com.dalvevan.action;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.dalvevan.IMinkDefine;

public class CMinkCall extends Activity {
	
	private String callNumber = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		String sParams = extras.getString("params");
        
        Log.d("MinkTrace", "Number : " + sParams);
        if(sParams == null || sParams.equals("")) {
        	finish();
        }
        else {
        	openDial(sParams);
        }
	}

	/**
	 * Requests the phone call permissions.
	 */
	private boolean requestPhonePermission() {

		// List of all permissions that require consent
		String[] permissions = {
				Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_PHONE_STATE,
		};


		// Only CALL_PHONE decides the early true; READ_PHONE_STATE is requested together with it
		// when a request is made.
		if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
				== PackageManager.PERMISSION_GRANTED)) {
			return true;
		}

		ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

		ActivityCompat.requestPermissions(this, permissions, IMinkDefine.PERMISSION_REQUEST_CALL);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case IMinkDefine.PERMISSION_REQUEST_CALL: {
				// 0 is PackageManager.PERMISSION_GRANTED, and only the first result is checked.
				if( grantResults.length > 0 && grantResults[0]== 0 ){
					//퍼미션 동의 완료 처리.
					openDial(callNumber);
				}else{
					finish();
				}
			}
			break;
		}
	}
	
	private void openDial(String sNumber) {
		 try {
			 startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sNumber)));
		}
		catch (Exception e) {
			Log.e("MinkError", "openDial Error : " + e.getMessage());
		}
		finally {
			// finish runs whether or not a dialer activity was found, so this activity never stays
			// open after the attempt.
			finish() ;
		}
	}
}
