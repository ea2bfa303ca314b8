/*
 * Hosts a MyBuilderCoreView screen inside an Android activity and forwards lifecycle, key,
 * permission, result and configuration events to it and to the static CEditWnd. Values set through
 * init or setMink are copied into the properties table by getLayout, which onCreate calls once, so
 * those setters must run before onCreate builds the view. Launch data arrives as a "notify" extra,
 * an alarm "id" extra or a data URI. GetIntentParam turns the URI into Intent_param, and
 * RunIntentParam delivers it either during creation or on the resume that follows onNewIntent. The
 * status height comes from shared preferences and is carried across recreation in the saved-state
 * bundle.
 */
package com.calralix.ext.app;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import com.calralix.core.jcore.LorsaNixActivityImpl;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.viewer.R;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class LorsaNixFragmentActivity extends MiFragmentActivity implements LorsaNixActivityImpl {

	/**
	 * Status bar height read from LORSANIX_SETTING. Zero makes onCreate switch the window to
	 * fullscreen, and the value goes both into properties and into the core view constructor.
	 */
	int STATUS_HIGHT = 0;
	/**
	 * Pending notification text handed to the core view as _NOTIFY_. It is set from the launch
	 * extras or copied from Intent_param.
	 */
	String notify = "";
	/**
	 * Configuration table for MyBuilderCoreView. Hashtable rejects null keys and values, so a null
	 * passed to setPropertiy, or a null startup field read by getLayout, throws
	 * NullPointerException.
	 */
	Hashtable<String, Object> properties = new Hashtable<String, Object>();
	
	/**
	 * Entries added here reach the core view only if they are added before getLayout runs.
	 * getLayout overwrites the keys it sets itself, such as home_file or _NOTIFY_.
	 */
	public void setPropertiy(String key,Object value)
	{
		properties.put(key, value);
	}
	public void setPropertiy(String key,String value)
	{			
		properties.put(key, value);
	}


	/**
	 * Pending scheme call built by GetIntentParam. Null means there is nothing to deliver, and
	 * RunIntentParam clears it only after the notify call succeeds.
	 */
	String Intent_param;
	/**
	 * Turns a data URI into a schemecall string. For example, authority open with query a=1 gives
	 * "schemecall:open?a=1", and no authority gives "schemecall:a=1"; URLDecoder also turns '+'
	 * into a space. It returns true only when a URI was present and decoded; a URI without a query
	 * makes trim throw, and the catch returns false.
	 */
	private boolean GetIntentParam(Intent intent)
	{
		if(intent!=null)
		{
			try
			{
				Uri uri = intent.getData();
				if(uri!=null) {
					String param = uri.getQuery();
					String scheme = uri.getAuthority();
					if(scheme!=null && !scheme.isEmpty())
					{
						scheme = 	"schemecall:" + scheme + "?";
					}
					else
					{
						scheme = "schemecall:";
					}
					String p = scheme + URLDecoder.decode(param.trim(),"utf-8");
					Intent_param = p;
					return true;
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Publishes Intent_param as the current notify: it stores it in the core view's shared table
	 * under _NOTIFY_ and runs CEditWnd.RunNotify. When called from onCreate, notify is already set
	 * before getLayout copies it into properties.
	 */
	private void RunIntentParam()
	{
		try
		{
			if(Intent_param==null)
			{
				return;
			}
			notify= Intent_param;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		try {
			mybuilder.getHS().put("_NOTIFY_", notify);
			CEditWnd.RunNotify(notify);
			Intent_param = null;
		} catch (Exception e) {

		}
	}

	/**
	 * Routes the package-scoped RUNFILE broadcast to an IDEReceiver bound to mybuilder, so it must
	 * run after mybuilder is built. From API 33 the receiver is registered with the explicit
	 * exported flag. Any failure is swallowed.
	 */
	private  final void addIDEReciver()
	{
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(getApplication().getPackageName()+".appchefbroadcastTarget.RUNFILE");
			appchefIDEReceiver = new IDEReceiver(mybuilder);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				registerReceiver(appchefIDEReceiver, filter, RECEIVER_EXPORTED);
			else
				registerReceiver(appchefIDEReceiver, filter);
		}catch (Exception e){}
	}

	private final void unregisterReceiver() {
		unregisterReceiver(appchefIDEReceiver);
	}


	/**
	 * Opens the page in a new instance of this activity, passing uri as the RunFile extra.
	 * NO_HISTORY keeps that instance off the back stack once the user leaves it. Always returns
	 * true.
	 */
	public boolean CallPage(String uri, CEditWnd anEditWnd) {
		Intent startCustomIntent = new Intent(LorsaNixFragmentActivity.this, LorsaNixFragmentActivity.class);
		startCustomIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startCustomIntent.putExtra("RunFile", uri);
		LorsaNixFragmentActivity.this.startActivity(startCustomIntent);
		return true;
	}

	@Override
	public Object GetCustomView(String sType, String sId) {
		return null;
	}

	/**
	 * Splits param on '|' and uses the first piece as the function name, so "save|a|b" calls
	 * RunCustomScript(data, "save", [a, b]). An empty param gives the function name "" with no
	 * arguments, while a null param throws inside the try and makes the method return null.
	 */
	@Override
	public String RunCustom(String param, String data) {
		Vector<String> params= new Vector<>();
		try {
			String[] p = param.split("\\|");
			List<String> list = Arrays.asList(p);
			params.addAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(params.size()>0)
		{
			String funcName = params.elementAt(0);
			params.remove(0);
			return RunCustomScript(data, funcName, params);
		}
		return null;
	}

	/**
	 * Subclass hook; the base returns "" for every call.
	 */
	public String RunCustomScript(String data, String functionName, Vector<String> params){
		return "";
	}

	/**
	 * Copies the startup fields and notify into properties and builds the core view. onCreate
	 * calls it after STATUS_HIGHT and notify are settled, so later changes to those fields do not
	 * reach the view.
	 */
	public MyBuilderCoreView getLayout()  {
		properties.put("home_file", startFile);
		properties.put("remote_dir", remoteDir);
		properties.put("update_url", updateDir);
		properties.put("SENDER_ID", senderID);
		properties.put("server_type", "");
		properties.put("status_hight",STATUS_HIGHT);
		properties.put("app_name",getResources().getString(R.string.app_name));
		properties.put("_NOTIFY_", notify);
		
		properties.put("USE_DIM", true);
		properties.put("SQLJSP", true);
		
		MyBuilderCoreView aMv = new MyBuilderCoreView(this,properties,STATUS_HIGHT);
		return aMv;
	}


	/**
	 * Also writes the license key into MyBuilderCoreView's static field, shared by every core view
	 * in the process. onCreate passes the key again through setLicenseKey.
	 */
	public void init(String homeFile , String remoteDir , String senderID, String licenseKey )  {
		this.startFile = homeFile;
		this.remoteDir = remoteDir;
		this.senderID = senderID;
		this.licenseKey = licenseKey;
		MyBuilderCoreView.licenseKey = licenseKey;
	}

	/**
	 * Delivers a pushed notification only when a CEditWnd window exists; otherwise the message
	 * goes nowhere.
	 */
	public NotifyGCMListener mGCMListener = new NotifyGCMListener() {

		@Override
		public void goNotify(String notifyID, String notifyMessage) {
			if(CEditWnd.thisWnd != null){
				CEditWnd.RunNotify(notifyID);
				CEditWnd.thisWnd.SetData("_NOTIFYMORE_",notifyMessage);
				return;
			}
			
		}
	};

	String startFile = "";
	String remoteDir = "";
	String updateDir = "";
	String senderID = "";

	ViewGroup view;

	Bundle savedInstanceState;

	String licenseKey = "";

	IDEReceiver appchefIDEReceiver;
	/**
	 * Set by onNewIntent when the new intent carried a usable data URI. onResume then delivers
	 * Intent_param and resets this flag.
	 */
	boolean isIntentCall = false;
	String intent_param = "";



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		
		CEditWnd.OnActivityResult(requestCode,resultCode,data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CEditWnd.onConfigurationChanged(newConfig.orientation);

	}

	@Override
 	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        this.savedInstanceState = savedInstanceState;

		MyBuilderCoreView.SetTheme(this,3);

		String notifyMor = "";
		Intent intent = getIntent();
		if(intent!=null)
		{
			try
			{
				if(intent.getStringExtra("notify") != null)
				{
					notify = intent.getStringExtra("notify");
					notifyMor = intent.getStringExtra("notifyMore");
				}
				else if(intent.getStringExtra("id") != null)
				{
					String alarmMsg = "alarmcall://id=" + intent.getStringExtra("id");
					notify = alarmMsg;
				}
				// A data URI overrides either value, since RunIntentParam copies Intent_param into
				// notify before getLayout reads it.
				if (GetIntentParam(intent))
				{
					RunIntentParam();
				}
			}
			catch (Exception e)
			{}
		}

		try {
			AppUtil.InitActivityTitleBar(this);
			SharedPreferences pref = getSharedPreferences("LORSANIX_SETTING", 0);
			STATUS_HIGHT = pref.getInt("STATUS_HIGHT", 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// A stored height of zero, or no stored value, switches the window to fullscreen.
		if (STATUS_HIGHT == 0) {
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}


		CookieSyncManager.createInstance(this);

		try {
			String testmode = intent.getStringExtra("simulatemode");  // Activity 로 넘어온 intent 로 값을 얻는다.

			// Simulate mode marks login as checked, which also triggers the permission request at
			// the end of onCreate. A null intent throws here and is ignored.
			if (testmode!=null&&testmode.equalsIgnoreCase("true")) {
				CEditWnd.loginChecked = true;
			}
		}catch (Exception e){}

		// Permits every operation, including disk and network access, on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// The core view must exist before MinkConnect, the license key, the content view and the
		// receiver are set up below.
		mybuilder = getLayout();

		MinkConnect.pWnd = mybuilder.GetEditWnd();

		mybuilder.setLicenseKey(licenseKey);

		view = mybuilder.getViewGroup();

		// notifyMor is empty unless a notify extra was present, and it is null when that extra
		// came without notifyMore.
		CEditWnd.thisWnd.SetData("_NOTIFYMORE_",notifyMor);

        setContentView(view);
        addIDEReciver();
		if(CEditWnd.loginChecked)
		{
			try {
				SystemUtil.requestAllPermission(this);
			} catch (Exception e) {
			}
		}

	}


	@Override
	protected void onDestroy() {
		// System.exit ends the whole process after the core view and the activity are torn down.
		mybuilder.onDestroy();
		super.onDestroy();
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return  CEditWnd.onKeyDown(keyCode,event,this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only parses the intent here. Delivery waits for onResume, which follows onNewIntent, so
		// RunNotify runs once the core view is active.
		isIntentCall=GetIntentParam(intent);
		Log.e("==========","========== onNew Intent "+(( getIntent()!=null && getIntent().getExtras() != null) ?  getIntent().getExtras().size() : "__" ));

		super.onNewIntent(intent);
	}




	@Override
	protected void onPause() {
		// isOnPauseAction is raised only for the duration of mybuilder.onPause and lowered again
		// afterwards.
		if(mybuilder.GetEditWnd() != null)
		{
			mybuilder.GetEditWnd().isOnPauseAction = true;
		}

		mybuilder.onPause();

		if(mybuilder.GetEditWnd() != null){
			mybuilder.GetEditWnd().isOnPauseAction = false;
		}

		super.onPause();     
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		mybuilder.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		System.err.println("onRestoreInstanceState:"+STATUS_HIGHT);
		// Restores the height saved by onSaveInstanceState; getInt yields 0 when the key is
		// missing.
		STATUS_HIGHT = savedInstanceState.getInt("STATUS_HIGHT");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// In sensor orientation, registers contentObserver for the auto-rotate setting. It also
		// fires the observer once after 100 ms, so the current setting is applied without waiting
		// for a change.
		if(mybuilder.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR){
			if(mybuilder.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR){
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					public void run() {
						contentObserver.onChange(false);
					}
				};
				handler.postDelayed(runnable, 100);
				getContentResolver().registerContentObserver(
						Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
						true, contentObserver);
			}
		}

		MyBuilderCoreView.SetTheme(activity,3);
		
		mybuilder.onResume();

		// Delivers a URI received by onNewIntent only after the core view has resumed.
		if(isIntentCall)
		{
			RunIntentParam();
			intent_param ="";
			isIntentCall=false;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("STATUS_HIGHT", STATUS_HIGHT);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		mybuilder.onStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		mybuilder.onStop();
		super.onStop();
	}

	public void setMink(String homeFile , String remoteDir , String startUrl , String senderID )  {
		this.startFile = homeFile;
		this.remoteDir = remoteDir;
		this.updateDir = startUrl;
		this.senderID = senderID;
	}
	

}
