/*
 * Checks whether location providers are on, prompts the user to open location settings when they
 * are off, and reads the device position as a "latitude;longitude" string. The synchronous readers
 * take a tracker from GPSSingleton, start it and read it. On most paths they then release it
 * through removeGPS, and they return "0;0" when no usable fix exists. The handler-based readers
 * deliver results as Message objects instead. getLocationHandlerEx and the shared mGPSListener
 * post through the static m_handler with what codes 1, 500, -100, 404 and 999, while
 * getLocationHandler hands the handler to a GPSWithGms instance.
 */
package com.dalvevan.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.comm.CMinkUtils;
import com.dalvevan.exception.CMinkException;
import com.dalvevan.gps.GPSSingleton;
import com.dalvevan.gps.GPSTracker;
import com.dalvevan.gps.GPSWithGms;
import com.dalvevan.gps.only.GPSTrackerEx;

public class CMinkGps {

	/**
	 * GPS 설정 활성화 여부...
	 */
	public static boolean isGPSUseable(Activity _actMain, Context _ctxMain) {

		// Only the GPS provider is checked, so a device that locates by network alone counts as
		// unusable here.
		LocationManager Loc = (LocationManager) _ctxMain.getSystemService(Context.LOCATION_SERVICE);
	
		boolean isGpsEnable = Loc.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		return isGpsEnable;
		
	}

	/**
	 * GPS 설정 활성화 여부...
	 */
	public static boolean isGPSUseableDialog(Activity _actMain, Context _ctxMain, int[] _resources) {

		// The dialog does not block: the provider state is returned at once, and the user's choice
		// is handled later by the dialog's buttons.
		boolean isGpsEnable = isGPSUseable(_actMain, _ctxMain);
		
		//GPS 비 활성화일때 다이얼 로그....
		if(!isGpsEnable)
		{
			alertCheckGPS(_actMain, _ctxMain, _resources) ;
		}
		
		return isGpsEnable;
		
	}
	
	
	/**
	 * GPS 설정 활성화 여부...
	 */
	public static boolean isGPSUseableAll(Activity _actMain, Context _ctxMain) {

		LocationManager Loc = (LocationManager) _ctxMain.getSystemService(Context.LOCATION_SERVICE);
	
		boolean isGpsEnable = Loc.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// Either provider is enough: with GPS off but network location on, the result is true, so
		// the Ex dialog variant stays silent.
		boolean isNetEnable = Loc.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		return isGpsEnable || isNetEnable ;
		
	}

	/**
	 * GPS 설정 활성화 여부...
	 */
	public static boolean isGPSUseableDialogEx(Activity _actMain, Context _ctxMain, int[] _resources) {

		boolean isGpsEnable = isGPSUseableAll(_actMain, _ctxMain);
		
		//GPS 비 활성화일때 다이얼 로그....
		if(!isGpsEnable)
		{
			
			// Same prompt as isGPSUseableDialog, but shown only when both the GPS and network
			// providers are off.
			alertCheckGPS(_actMain, _ctxMain, _resources) ;
		}
		
		return isGpsEnable;
		
	}	
	
	/**
	 * GPS가 수신되지 않는 경우 설정 화면으로 가기 위한 다이얼 로그
	 */
	private static void alertCheckGPS(final Activity act, final Context context, int[] _resources) {
		
		// A null or empty array skips the prompt entirely; otherwise indexes 0, 1 and 2 are read
		// as string resource ids for the message, the positive button and the negative button.
		if(_resources == null || _resources.length == 0) return;
		
		String sResTitle 		= context.getResources().getString(_resources[0]);
		String sResOk 			= context.getResources().getString(_resources[1]);
		String sResNo 			= context.getResources().getString(_resources[2]);
		final int nThemeStyle 	= CMinkUtils.getResourceThemeStyle(context);
		
		// The dialog is built on a theme wrapper so it takes the style id returned by CMinkUtils
		// instead of the caller's theme.
		final Context ctxAlter 	= new ContextThemeWrapper(context, nThemeStyle) ;
		
		AlertDialog.Builder b = new AlertDialog.Builder(ctxAlter);
		// The dialog is not cancelable, so back or an outside touch cannot dismiss it; the user
		// must pick the settings button or the negative button, which only cancels.
		b.setMessage(sResTitle).setCancelable(false).setPositiveButton(sResOk,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int i) {
				moveConfigGPS(act) ;
			}
		}).setNegativeButton(sResNo,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int i) {
				di.cancel();
			}
		});
		AlertDialog alert = b.create();
		alert.show();
		
		// Styling is applied after show(), once the dialog has been created and displayed.
		CMinkUtils.setDialogStyle(context, alert);
	}
	
	private static void moveConfigGPS(Activity act) {
		// Opens the system location source settings screen on top of the given activity.
		act.startActivity( new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS) );
	}    	
	
	
	/*
	|========================================================================================
	|		GET LOCATION  FUNCTION  TYPE
	|========================================================================================
	*/
	
	/**
	 * 위치정보(위도; 경도) 얻기
	 * @throws CMinkException 
	 */
	public static String getLocation(Context context) throws CMinkException{
		Log.d("MinkTrace",  "CMinkGps" + " " + "getLocation()" );
		
		GPSTracker gpsTracker = GPSSingleton.getInstance().getGPSTracker(context);
		gpsTracker.startGPS();
		
		// Default result, returned both when the tracker cannot locate and when it reports a mock
		// location, so callers cannot tell those two cases apart from the string.
		String sLocation = "0;0";
		
		// 현재 위치정보를 가져올 수 있으면... 
		if(gpsTracker.canGetLocation()){
			
			if(!gpsTracker.isMockLocation())
			{
				String sLatitude  = gpsTracker.getStrLatitude();
				String sLongitude = gpsTracker.getStrLongitude();
				
				// Example: latitude "37.5" and longitude "127.0" give "37.5;127.0".
				sLocation = sLatitude + ";" + sLongitude;
			}				
		} else {
			Toast.makeText(context, "GPS를 설정 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
		}
		
		// Runs on every path, so each call starts the tracker and then releases it.
		removeGPS(context);
		
		return sLocation;
	}

	
	
	/**
	 * 위치정보(위도; 경도) 얻기
	 * 
	 * @throws CMinkException
	 */
	public static String getLocationEx(Context context) throws CMinkException {
		Log.d("MinkTrace", "CMinkGps" + " " + "getLocationEx()");

		GPSTrackerEx gpsTracker = GPSSingleton.getInstance().getGPSTrackerEx(context);
		gpsTracker.startGPS();

		// On success the coordinates are returned at once, so removeGPS below runs only when no
		// location is available; a mock location also returns "0;0" here without that release.
		if (gpsTracker.canGetLocation()) {

			if (gpsTracker.isMockLocation()) {
				return "0;0";
			}

			String sLatitude = gpsTracker.getStrLatitude();
			String sLongitude = gpsTracker.getStrLongitude();

			return sLatitude + ";" + sLongitude;
		} else {
			Toast.makeText(context, "GPS를 설정 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
			// The Ex tracker's listener is removed directly, because removeGPS below works on the
			// GPSTracker and GPSWithGms instances, not on GPSTrackerEx.
			gpsTracker.removeGpsListener();
		}

		removeGPS(context);

		return "0;0";
	}
	
	/**
	 * 위치정보(위도; 경도) 얻기
	 * 
	 * @throws CMinkException
	 */
	public static String getLocationAsync(Context context, GPSTrackerEx.GPSListener _listener)
			throws CMinkException {
		Log.d("MinkTrace", "CMinkGps" + " " + "getLocationAsync()");

		GPSTrackerEx gpsTracker = GPSSingleton.getInstance().getGPSTrackerEx(
				context);
		// The listener is attached before startGPS_Async is called; the value returned below is
		// read right after starting, so it reflects only what the tracker holds at that moment.
		gpsTracker.setGPSListener(_listener);
		gpsTracker.startGPS_Async();
		

		if (gpsTracker.canGetLocation()) {

			if (gpsTracker.isMockLocation()) {
				return "0;0";
			}

			String sLatitude = gpsTracker.getStrLatitude();
			String sLongitude = gpsTracker.getStrLongitude();

			return sLatitude + ";" + sLongitude;
		} else {
			Toast.makeText(context, "GPS를 설정 하시기 바랍니다.",
					Toast.LENGTH_SHORT).show();
			gpsTracker.removeGpsListener();
		}

		removeGPS(context);

		return "0;0";
	}	
	
	public static String getLocationMock(Context context) throws CMinkException{
		Log.d("MinkTrace",  "CMinkGps" + " " + "getLocation()" );
		
		String sMock 	= "mock";
		GPSTracker gpsTracker = GPSSingleton.getInstance().getGPSTracker(context);
		gpsTracker.startGPS();
		
		String sLocation;
		
		// 현재 위치정보를 가져올 수 있으면... 
		if(gpsTracker.canGetLocation()){
			
			// Unlike getLocation, a mock location is reported as the string "mock" rather than
			// "0;0", so callers can tell spoofed positions from missing ones.
			if(gpsTracker.isMockLocation())
			{
				sLocation = sMock;
			}
			else
			{
				String sLatitude  = gpsTracker.getStrLatitude();
				String sLongitude = gpsTracker.getStrLongitude();
				
				// A coordinate string equal to "mock" is also treated as spoofed; for example,
				// latitude "mock" gives "mock" even when isMockLocation returned false.
				if(sLatitude.equals("mock") || sLongitude.equals("mock"))
				{
					sLocation   = sMock;
				}
				else
				{
					sLocation  = sLatitude + ";" + sLongitude;
				}
			}
		} else {
			Toast.makeText(context, "GPS를 설정 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
			sLocation = "0;0";
		}
		
		removeGPS(context);
		
		return sLocation;
	}		
	

	
	
	/*
	|========================================================================================
	|		GET LOCATION  HANDLER  TYPE
	|========================================================================================
	*/
	
	
	static Handler m_handler = null;
	/**
	 * 위치정보(위도; 경도) 얻기 with Handler
	 * @throws CMinkException 
	 */
	public static void getLocationHandlerEx(Context context, Handler _handler) throws CMinkException{
		Log.d("MinkTrace",  "CMinkGps" + " " + "getLocationHandlerEx()" );
		
		// Stored statically so that mGPSListener, which fires later, can reach it; a newer call
		// replaces the target, and results still pending from an earlier call then go to the new
		// handler.
		m_handler = _handler;
		
		GPSTrackerEx gpsTracker = GPSSingleton.getInstance().getGPSTrackerEx(context);
		
		// 현재 위치정보를 가져올 수 있으면... 
		if(gpsTracker.canGetLocation()){
			
			// A count above zero is taken as a fix already held and is answered synchronously with
			// what=1 and obj "latitude;longitude"; otherwise GPS is started and mGPSListener
			// reports later.
			int nCount = gpsTracker.getGPSCount();
			
			if(nCount>0)
			{
				String sLatitude  = gpsTracker.getStrLatitude();
				String sLongitude = gpsTracker.getStrLongitude();
				
				String sLoc = sLatitude + ";" + sLongitude;
				Message msg = new Message();
				msg.what = 1;
				msg.obj = sLoc;
				m_handler.sendMessage(msg);					
			}
			else
			{
				gpsTracker.startGPS();				
				gpsTracker.setGPSListener(mGPSListener);
			}
			
		} else {
			if(m_handler != null){
				// 500 with no payload means location cannot be obtained at all; the listener also
				// uses 500 for statuses it does not recognise.
				m_handler.sendEmptyMessage(500);
			}
		}
		
	}


	/**
	 * Translates tracker status strings into Message.what codes for m_handler: "disable" gives
	 * -100, "success" 1, "fail" 404 and "mock" 999, and any other non-null status gives 500; a
	 * null status sends nothing.
	 */
	private static GPSTrackerEx.GPSListener mGPSListener = new GPSTrackerEx.GPSListener(){
		public void callGPSCurrentPosition(String _status, Double _latitude, Double _longitude){

			if(_status == null)
				return;
			
			int nRes = 500;
			
			if("disable".equals(_status))
			{
				nRes = -100;
			}
			else if("success".equals(_status))
			{
				nRes = 1;	
			}
			else if("fail".equals(_status))
			{
				nRes = 404;
			}
			else if("mock".equals(_status))
			{
				nRes = 999;
			}
			
			CMinkLogMan.WriteT("GPSTracker.GPSListener ........" + _status);
			CMinkLogMan.WriteT("latitude.............." + _latitude);
			CMinkLogMan.WriteT("longitude.............." + _longitude);
			CMinkLogMan.WriteT("num.............." + nRes);
			
			Message msg = new Message();
			msg.what = nRes;
			// The Doubles are concatenated as they are, so 37.5 and 127.0 give "37.5;127.0", and
			// null coordinates give "null;null".
			msg.obj = _latitude + ";" + _longitude;
			
			// If no handler has been stored yet, the result is only logged and then dropped.
			if(m_handler != null){
				m_handler.sendMessage(msg);
			}			
		}
	};	
	
	
	/**
	 * 위치정보(위도; 경도) 얻기 with Handler
	 * @throws CMinkException 
	 */
	public static void getLocationHandler(Context context, Handler _handler) throws CMinkException{
		Log.d("MinkTrace",  "CMinkGps" + " " + "getLocationHandler()" );
		
		// Each call builds a fresh GPSWithGms bound to the handler, and results reach the caller
		// through that handler rather than through a return value.
		GPSWithGms gpsTracker = GPSSingleton.getInstance().newGPSWithGms(context, _handler);

		gpsTracker.startGps();
	}	
	
	
	/**
	 * 위치정보(위도; 경도) 얻기 with Handler
	 * @throws CMinkException 
	 */
	public static void getLocationHandler(Context context, Handler _handler,int _nType) throws CMinkException{
		Log.d("MinkTrace",  "CMinkGps" + " " + "getLocationHandler()" );
				
		// Same as the two-argument form, with _nType passed through unchanged to the GPSWithGms
		// instance.
		GPSWithGms gpsTracker = GPSSingleton.getInstance().newGPSWithGms(context, _handler, _nType);
		
		gpsTracker.startGps();
	}		
	
	
	/**
	 * Releases both tracker kinds held by GPSSingleton: the GPSTracker listener and the GPSWithGms
	 * updates, each followed by a call that tells the singleton to drop it. The null checks let
	 * this run when either tracker is absent.
	 */
	public static void removeGPS(Context context){
		
		GPSTracker gpsTracker = GPSSingleton.getInstance().getGPSTracker(context);
		
		if(gpsTracker != null) {
			gpsTracker.removeGpsListener();
			GPSSingleton.getInstance().setGPSRemove();
		}
		
		
		GPSWithGms gpsWithGms = GPSSingleton.getInstance().getGPSWithGms();
		
		if(gpsWithGms != null) {
			gpsWithGms.stopGps();
			GPSSingleton.getInstance().setGMSRemove();
		}		
		
		
	}
}
