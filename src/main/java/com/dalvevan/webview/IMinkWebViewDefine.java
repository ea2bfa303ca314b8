/*
 * Holds constants shared across the webview package: the progress message code, tag strings naming
 * mink functions, and request codes for results.
 */
package com.dalvevan.webview;

public class IMinkWebViewDefine 
{
	/**
	 * Package-private. onProgressChanged sends this value as the what code and OnHandlerMsg
	 * matches it, so it must differ from any other what code posted to the same handler.
	 */
	static final int MSG_PROGESSBAR_INCREMENT = 2323;

// model TYPE
	public static final String TAG_MINK_BROWSER = "minkBrowser";
	public static final String TAG_MINK_TIMEPICKER = "minkTimePicker";
	public static final String TAG_MINK_DATEPICKER = "minkDatePicker";
	public static final String TAG_MINK_FILEUPLOAD = "minkFileUpload";
	public static final String TAG_MINK_CAMERA = "minkCamera";
	public static final String TAG_MINK_GALLERY = "minkGallery";
	public static final String TAG_MINK_DOCVIEWER = "minkDocViewer";
	
// result request	
	public static final int NUM_REQ_CAMERA = 3000; 
	/**
	 * The request codes run from 3000 to 3002 and are kept distinct so that each result can be
	 * matched to its request.
	 */
	public static final int NUM_REQ_FILEUPLOAD = 3001; 
	public static final int NUM_REQ_DOCVIEWER = 3002;
	

	public static final String TAG_MINK_DEVICEID = "deviceid";
	public static final String TAG_MINK_GPS_REMOVE_LISTENER= "minkGPSRemoveListener";
	public static final String TAG_MINK_GPS_CURRENT_POSITION= "minkGPSCurrentPosition";
	public static final String TAG_MINK_FINISH = "minkFinish";
}
