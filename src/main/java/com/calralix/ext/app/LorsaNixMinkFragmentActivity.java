/*
 * Hosts a MyBuilderCoreView screen in Mink server mode that always starts from Start.mvf, and
 * forwards lifecycle, key, permission, result and configuration events to it and to the static
 * CEditWnd. getLoadLorsaNixLayout copies the values from setMinkInit, setMinkAppID,
 * setMinkPlatFormCode and setmGCMListener into properties, and onCreate calls it once, so those
 * setters must run first. A launch intent carries push fields (tsk, frm, msg, img, url, pid), an
 * alarm id or a data URI. Push receipts are reported to minkURL through AsyncReceivePush and shown
 * through CEditWnd.RunNotify. The window is flagged secure, which blocks screenshots and
 * non-secure displays.
 */
package com.calralix.ext.app;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import com.dalvevan.gcm.AsyncReceivePush;
import com.dalvevan.listener.IGCMListener;
import com.calralix.core.jcore.LorsaNixActivityImpl;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.viewer.R;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class LorsaNixMinkFragmentActivity extends MiFragmentActivity implements LorsaNixActivityImpl {
		
	/**
	 * Status bar height from LORSANIX_SETTING. Zero turns on fullscreen in onCreate, and the value
	 * is passed to the core view both as a property and as a constructor argument.
	 */
	int STATUS_HIGHT = 0;
	
	String notify = "";
	
	String startFile = "";
	String remoteDir = "";
	String updateDir = "";
	String senderID = "";
	String licenseKey = "";
	/**
	 * Server address sent to the core view as mink_url and passed as the last argument of every
	 * AsyncReceivePush call. It stays "" unless setMinkInit runs before onCreate.
	 */
	String minkURL = "";
	String platFormCode = "";
	String appID = "";
	
	ViewGroup view;
	
	Bundle savedInstanceState;
	
	/**
	 * getLoadLorsaNixLayout puts every string field here, so none of them may be null. This
	 * includes values given to the setters, or Hashtable.put throws NullPointerException.
	 */
	Hashtable<String, Object> properties = new Hashtable<String, Object>();
	
	IDEReceiver appchefIDEReceiver;

	
	public void setPropertiy(String key,Object value){
		properties.put(key, value);
	}
	
	public void setPropertiy(String key,String value){		
		properties.put(key, value);
	}
	
	@Override
	public Object GetCustomView(String sType, String sId) {
		return null;
	}

	/**
	 * Final here, so subclasses customise only RunCustomScript. "copy|x" calls function copy with
	 * argument x, an empty param calls function "" with no arguments, and a null param returns
	 * null.
	 */
	@Override
	public final String RunCustom(String param, String data) {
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
	 * Default hook that returns "" for every function.
	 */
	public String RunCustomScript(String data, String functionName, Vector<String> params){
		return "";
	}


	/**
	 * Builds the core view with the Mink settings and the push listener under GCM_LST. The
	 * listener reference is read at this moment, so setmGCMListener affects the view only if
	 * called earlier.
	 */
	public MyBuilderCoreView getLoadLorsaNixLayout() {

		properties.put("home_file", "Start.mvf");
		properties.put("server_type", "mink");
		properties.put("status_hight", STATUS_HIGHT);
		properties.put("app_name",getResources().getString(R.string.app_name));
		properties.put("remote_dir", remoteDir);
		properties.put("mink_url", minkURL);
		properties.put("update_url", updateDir);
		properties.put("SENDER_ID", senderID);
		properties.put("PLATFORM_CODE", platFormCode);
		properties.put("GCM_LST", mGCMListener);
		properties.put("APP_ID", appID);
		properties.put("_NOTIFY_", notify);
		
		properties.put("USE_DIM", true);
		
		MyBuilderCoreView aMv = new MyBuilderCoreView(this,properties,STATUS_HIGHT);
		return aMv;
	}


	/**
	 * Formats a push as "frm|msg", with a null frm becoming empty: frm null and msg hello give
	 * "|hello". It reports pid to minkURL, then shows the text and stores img as _NOTIFYMORE_, but
	 * only when a CEditWnd window exists.
	 */
	private IGCMListener mGCMListener =  new IGCMListener() {

		@Override
		public void goTask(String tsk, String img, String url, String frm,String msg, String pid) {
			String goingNotify = "";
            goingNotify = frm==null?"":frm;
            goingNotify+="|"+msg; 
			
			// Failures while reporting are ignored, so the notification is still shown.
			try {
				new AsyncReceivePush(activity).execute("receive_push", "app", pid, minkURL);
			} catch (Exception e) {
			}

			if(CEditWnd.thisWnd != null)
			{
				CEditWnd.RunNotify(goingNotify);
				CEditWnd.thisWnd.SetData("_NOTIFYMORE_",img);
			}
		}
	};
	
	
	/**
	 * Moves Intent_param into notify, publishes it as the core view's _NOTIFY_ entry and runs it.
	 * Intent_param is cleared only when those steps succeed, while notify keeps the value either
	 * way.
	 */
	private final void RunIntentParam()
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
	 * Must run after mybuilder exists, because the receiver is bound to it. onDestroy undoes the
	 * registration through unregisterReceiver.
	 */
	private final void addIDEReciver()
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

	/**
	 * Failures are ignored, for example when no receiver was ever registered.
	 */
	private final void unregisterReceiver() {
		try {
			unregisterReceiver(appchefIDEReceiver);
		}catch (Exception e){}
	}

	private String Intent_param;
	/**
	 * Authority app with query x=1 gives "schemecall:app?x=1", and a missing authority leaves just
	 * "schemecall:" before the query. No data URI, or a URI without a query, returns false and
	 * leaves Intent_param unchanged.
	 */
	private final boolean GetIntentParam(Intent intent)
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
	 * Does no background work. Its effect comes on the UI thread after execute: it stores
	 * customData as _CUSTOM_ in the edit window and calls RunEvent with 141.
	 */
	public final class RunCustomAsyncTask extends  AsyncTask<String, String, Void> {

		String customData = "";
		public RunCustomAsyncTask(String customData) {
			this.customData = customData; 
		}

		@Override
		protected Void doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				mybuilder.GetEditWnd().SetData("_CUSTOM_",customData);
				mybuilder.GetEditWnd().RunEvent(141);
			}catch (Exception e){
				e.printStackTrace();
			}		
		}

	}
	
	/**
	 * Sleeps 500 ms on a background thread, then runs the notify text on the UI thread, so the
	 * notify is delayed without blocking the UI.
	 */
	public final class RunNotifyAsyncTask extends AsyncTask<String, String, Void> {

		String notifyText = "";
		public RunNotifyAsyncTask(String notifyText) {
			this.notifyText = notifyText;
		}

		@Override
		protected Void doInBackground(String... arg0) {
			SystemClock.sleep(500);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			CEditWnd.RunNotify(notifyText);
		}

	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CEditWnd.OnActivityResult(requestCode, resultCode, data);
	    super.onActivityResult(requestCode, resultCode, data);      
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
		MyBuilderCoreView.SetTheme(this,3);
		
		// mybuilder is only assigned further down in this method, so any exception here is
		// swallowed. The same flag is set again through CEditWnd below.
		try {
			Intent intent = getIntent();
			String testmode = intent.getStringExtra("simulatemode");  // Activity 로 넘어온 intent 로 값을 얻는다.

			if (testmode!=null&&testmode.equalsIgnoreCase("true")) {
				mybuilder.GetEditWnd().loginChecked = true;
			}
		}catch (Exception e){}

		this.savedInstanceState = savedInstanceState;

		Intent intent = getIntent();	
		
		String notifyMor = "";
		if(intent!=null){
			try {
				if(intent.getStringExtra("tsk") == null){
					if(intent.getStringExtra("id") != null){						
						String alarmMsg = "alarmcall://id="+intent.getStringExtra("id");						
						notify = alarmMsg;
					}
				}else{
		            String frm = intent.getStringExtra("frm");
					String msg = intent.getStringExtra("msg");
					String img = intent.getStringExtra("img");
					String url = intent.getStringExtra("url");
					notify = frm+"|"+msg; 
					notifyMor = img+"|"+url;

					// Reports the push id to minkURL as a receipt before the screen is built.
					new AsyncReceivePush(activity).execute("receive_push", "app", intent.getStringExtra("pid"), minkURL);
				}
				// A data URI overrides the push or alarm text, because RunIntentParam overwrites
				// notify before the layout reads it.
				if (GetIntentParam(intent))
				{
					RunIntentParam();
				}
			} catch (Exception e) {
			}
		}

		try {
			String testmode = intent.getStringExtra("simulatemode");  // Activity 로 넘어온 intent 로 값을 얻는다.

			if (testmode!=null&&testmode.equalsIgnoreCase("true")) {
				CEditWnd.loginChecked = true;
			}
		}catch (Exception e){}
		
		try {			
			AppUtil.InitActivityTitleBar(this);
			SharedPreferences pref = getSharedPreferences("LORSANIX_SETTING", 0);
			STATUS_HIGHT = pref.getInt("STATUS_HIGHT", 0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A stored height of zero, or no stored value, makes the window fullscreen.
		if (STATUS_HIGHT == 0) {
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		CookieSyncManager.createInstance(this);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        // The core view must be built before the license key, notifyMore, content view and
        // receiver are set below.
        mybuilder = getLoadLorsaNixLayout();
        view = mybuilder.getViewGroup();

		mybuilder.setLicenseKey(licenseKey);
		CEditWnd.thisWnd.SetData("_NOTIFYMORE_",notifyMor);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(view);

        addIDEReciver();

		// Permissions are requested only when the static loginChecked is set, for example by
		// simulate mode above.
		if(CEditWnd.loginChecked)
		{
			try {
				SystemUtil.requestAllPermission(this);
			} catch (Exception e) {}
		}
	}

	@Override
	protected void onDestroy() {
		
		// Teardown failures are swallowed, so System.exit always runs and ends the process.
		try {
			mybuilder.onDestroy();
			unregisterReceiver();
			super.onDestroy();     
		} catch (Exception e) {
		}
		
		System.exit(0);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return  CEditWnd.onKeyDown(keyCode,event,this);
	}
	
	

	@Override
	protected void onNewIntent(Intent intent) {
		// Only parses here; onResume delivers the result once the core view has resumed.
		isIntentCall=GetIntentParam(intent);
		super.onNewIntent(intent);
	}

	private boolean isIntentCall = false;
	private String intent_param = "";


	@Override
	protected void onPause() {
		// isOnPauseAction is true only while mybuilder.onPause runs.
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
		// Takes the height saved by onSaveInstanceState; getInt gives 0 when the key is absent.
		STATUS_HIGHT = savedInstanceState.getInt("STATUS_HIGHT");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// In sensor orientation, watches the auto-rotate setting and fires the observer once after
		// 100 ms, so the current setting takes effect immediately.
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
		
		mybuilder.onResume();

		// Delivers a URI from onNewIntent only after the core view has resumed.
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

	public void setMinkAppID(String appID) {
		this.appID = appID;
	}

	/**
	 * Also sets the static MyBuilderCoreView.licenseKey, shared across the process. startUrl is
	 * sent as update_url, and the home file stays Start.mvf whatever these arguments say.
	 */
	public void setMinkInit(String remoteDir ,String minkURL , String startUrl , String senderID, String licenseKey )  {
		this.minkURL = minkURL;
		this.remoteDir = remoteDir;
		this.updateDir = startUrl;
		this.senderID = senderID;
		this.licenseKey = licenseKey;
		MyBuilderCoreView.licenseKey = licenseKey;
	}

	public void setMinkPlatFormCode(String platFormCode){
		this.platFormCode = platFormCode;
	}

	/**
	 * Replaces the push listener given to the core view. It must be called before onCreate,
	 * because the layout captures the reference only once.
	 */
	public void setmGCMListener(IGCMListener listener){
		this.mGCMListener = listener;
	}
	

	
}
