/*
 * Starts a barcode scan and returns the scanned text to the caller. onCreate checks that the
 * camera permission is held, asks for it if needed, and otherwise opens the capture activity. The
 * permission callback either opens the scanner or finishes. The scan result arrives in
 * onActivityResult, is copied into the launching intent under "result", and the activity then
 * finishes.
 */
package com.dalvevan.action;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.zxingmiaps.client.android.CaptureActivity;
import com.dalvevan.IMinkDefine;

public class CMinkScan extends Activity
{
	private String				m_sFormId = "";
	private String				m_sScanMode = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
		Bundle	arg = getIntent().getExtras();
		
		m_sFormId = arg.getString("formid");
		
		// 바코드의 경우 "PRODUCT_MODE",  QR 경우 "QR_CODE_MODE"
    	String sParams	= arg.getString("params");
    	if(sParams!=null && sParams.toLowerCase().equals("qr"))
    	{
    		m_sScanMode = "QR_CODE_MODE";
    	}
    	else
    	{
    		m_sScanMode = "PRODUCT_MODE";
    	}
    	
		m_sScanMode = "PRODUCT_MODE";

		Log.d("MinkTrace", "///////////////////////////////////////////////////SCAN_MODE : " + m_sScanMode);
		
		System.out.println("1 SCAN_MODE *********************************" + m_sScanMode);

		//====================================================================
		// 권한 체크
		//====================================================================
		//CAMERA 권한 체크
		int hasCamPermission = ActivityCompat.checkSelfPermission(this,android.Manifest.permission.CAMERA);
		// When the permission is missing, openScan waits until onRequestPermissionsResult;
		// otherwise it runs at once.
		if (hasCamPermission != PackageManager.PERMISSION_GRANTED) 
		{
			// 앱이 실행됐을 때 동적으로 권한 요청
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, IMinkDefine.PERMISSION_REQUEST_CAMERA);
		}
		else 
		{
			openScan();
		}
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		switch (requestCode) {
		case IMinkDefine.PERMISSION_REQUEST_CAMERA:{
			boolean bFail = false;
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				for(int j=0; j<grantResults.length; j++) {
					if(grantResults[j]!=PackageManager.PERMISSION_GRANTED) {
						bFail=true;
						break;
					}
				}
			}
			else {
				bFail=true;
			}
			if(bFail) {
				finish();
			}
			else {
				openScan();
			}
			break;
		}
		}
	}
	
    private void openScan()
    {
    	try
    	{
    		System.out.println("2 SCAN_MODE *********************************" + m_sScanMode);      		
    		Intent scanIntent = new Intent(this, CaptureActivity.class);
    		// The capture activity reads the request from this action and the "SCAN_MODE" extra,
    		// which is fixed to "ALL" here.
    		scanIntent.setAction("com.google.zxing.client.android.SCAN");
    		
    		scanIntent.putExtra("SCAN_MODE", "ALL");
    		
    		// The answer comes back to onActivityResult under the MINK_SCAN request code.
    		startActivityForResult(scanIntent, IMinkDefine.MINK_SCAN);
    		
    	} 
    	catch (Exception e)
		{  
    		Log.e("MinkError", "openScan Error : " + e.getMessage());
		}	
    }
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	Log.d("MinkTrace", "requestCode : " + requestCode);
    	Log.d("MinkTrace", "resultCode : " + resultCode);
    	
    	// 바코드 스캔 결과 반환값
    	if(requestCode == IMinkDefine.MINK_SCAN)
    	{
	        // A cancelled scan or null data skips setResult, and the caller gets the default
	        // RESULT_CANCELED.
	        if (resultCode == RESULT_OK && data!=null)
	        {
	        	Log.d("MinkTrace", "CMinkScan SCAN_RESULT : " + data.getStringExtra("SCAN_RESULT"));
	        	try
	        	{
	        		// The launching intent is reused, so its original extras go back along with
	        		// "result".
	        		Intent resultIntent = getIntent();
	        		resultIntent.putExtra("result", data.getStringExtra("SCAN_RESULT"));
	        		setResult(RESULT_OK, resultIntent);
	        	} 
	        	catch (Exception e)
	    		{  
	        		// If copying the result throws, the caller gets an empty "result" with
	        		// RESULT_CANCELED.
	        		Log.e("MinkError", e.getMessage());
	        		Intent resultIntent = getIntent();
	            	resultIntent.putExtra("result", "");
	            	setResult(RESULT_CANCELED, resultIntent);
	    		}
	        }
	        // The activity finishes after any outcome of the scan request; other request codes
	        // leave it open.
	        finish();
    	}
    }
    
}
