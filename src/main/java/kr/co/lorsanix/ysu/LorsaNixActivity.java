/*
 * Hosts the MyBuilderCoreView UI in one activity and forwards lifecycle, key, configuration and
 * activity-result events to it and to CEditWnd. onCreate reads any notification extras and
 * deep-link data, loads the saved status height, and then lets getLayout build the settings table
 * hs that the core view is created from. Later push messages arrive through mGCMListener, and deep
 * links through onNewIntent, which are replayed in onResume. Both end in CEditWnd.RunNotify. The
 * static fields lorsaNixActivity and padding_sdk15 let the window-insets callback reach the
 * current instance and its padding.
 */
package kr.co.lorsanix.ysu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import androidx.fragment.app.FragmentActivity;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.comm.CMinkLog;
import com.dalvevan.listener.IGCMListener;
import com.calralix.core.jcore.LorsaNixActivityImpl;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.util.VData;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class LorsaNixActivity extends FragmentActivity implements LorsaNixActivityImpl {

	ViewGroup           view			;
	MyBuilderCoreView   mybuilder		;
	Activity            activity        ;
	/**
	 * 0 means full screen with the title hidden; the value comes from the LORSANIX_SETTING
	 * preferences and is passed to the core view.
	 */
	int                 STATUS_HIGHT    = 0;
	/**
	 * Text in the form title|message that getLayout hands to the core view as _NOTIFY_.
	 */
	String              notify          ="";

	// 현재 LorsaNixActivity 인스턴스
	static LorsaNixActivity lorsaNixActivity =null;
	public static final int REQUEST_CODE = 8888;
	// 앱에서 필요로 하는 권한들
	static public String[] permissionList ={
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CALL_PHONE
	};
	private IGCMListener mGCMListener = new IGCMListener() 
	{
		@Override
		public void goTask(String taskCode, 
				String remark, 
				String dataCode, 
				String title, 
				String message,
				String value)
		{
			// A null or empty title gives an empty first part: title Hi and message Yo give Hi|Yo,
			// while a null title gives |Yo.
			String param = title != null && title.isEmpty() == false ? title : "";
			param += "|" + message;
			CEditWnd.RunNotify(param);
		}
	};
	/**
	 * Collects startup settings for the core view. setProperty writes here only until mybuilder
	 * exists.
	 */
	Hashtable hs = new Hashtable();
	// 100: 사용자 데이터 전달 후 이벤트 실행, 101: 종료
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Both message kinds are ignored until mybuilder exists; for 100, msg.obj must be
			// non-null because its text is read.
			if (msg.what == 100) {
				if (mybuilder != null) {
					mybuilder.GetEditWnd().AddItemData("_CUSTOM_", new VData(msg.obj.toString()));
					mybuilder.GetEditWnd().RunEvent(141);
				}
			} else if (msg.what == 101) {
				if (mybuilder != null)
					mybuilder.onExit();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		activity = this;
		// The permission list is registered before the core view is built in getLayout.
		SystemUtil.SetPermissionList(permissionList);
		SplashScreen.SetDialogStyle(this);
		Intent intent = getIntent();
		if(intent != null)
		{
			try {
				// When the tsk extra is present, notify becomes frm|msg, and a missing extra shows
				// up as the text null.
				if (intent.getStringExtra("tsk") != null) {
					String tsk = intent.getStringExtra("tsk");
					String rmk = intent.getStringExtra("rmk");
					String app = intent.getStringExtra("app");
					notify = intent.getStringExtra("frm") + "|" + intent.getStringExtra("msg");
				}
				// Because mybuilder is still null here, the lasting effect is that notify takes
				// the deep-link text, overriding the push text, and getLayout then passes it on.
				if(GetIntentParam(intent))
					RunIntentParam();
			}catch(Exception e){
			}
		}

		try {
			STATUS_HIGHT = activity.getSharedPreferences("LORSANIX_SETTING", Context.MODE_PRIVATE).getInt("STATUS_HIGHT", 0);
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		// With no saved height, the window goes full screen.
		if(STATUS_HIGHT == 0) {
			// 작업표시줄 없애기
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		CookieSyncManager.createInstance(this);
		// This turns off StrictMode checks for the main thread, so disk or network calls made
		// there are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);


		// getLayout has to run after notify and STATUS_HIGHT are set, because it copies both into
		// hs.
		mybuilder = getLayout();
		CMinkLogMan.InitLog(new CMinkLog(this, 3));

		this.setContentView(view = mybuilder.getViewGroup());

	}

	public boolean CallPage(String _RunFile, CEditWnd caller)
	{
		// NO_HISTORY keeps the new page out of the back stack once the user leaves it.
		Intent intent = new Intent(this, LorsaNixActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("RunFile",_RunFile);
		startActivity(intent);
		return true;
	}

	/**
	 * Before the core view exists, values go into hs, which getLayout passes to its constructor;
	 * after that, they go into the core view's own table.
	 */
	public void setProperty(String _key, String _value)
	{
		if(mybuilder != null)
			mybuilder.getHS().put(_key, _value);
		else
			hs.put(_key, _value);
	}
	public MyBuilderCoreView getLayout() {

		// LorsaNix Mybuilder Library init Code//
		// 프로젝트 초기 레이아웃 경로 //
		hs.put("home_file",		   getResources().getString(R.string.home_file));
		// A page started by CallPage opens its RunFile in place of the home form.
		if(getIntent() != null && getIntent().getStringExtra("RunFile") != null)
			hs.put("home_file", getIntent().getStringExtra("RunFile"));
		// STATUS_HIGHT 0 = 타이틀을 숨김 //
		hs.put("server_type",	   getResources().getString(R.string.server_type));
		// Stored as an Integer, unlike the string settings around it.
		hs.put("status_hight",     STATUS_HIGHT);
		hs.put("app_name",		   getResources().getString(R.string.app_name));
		hs.put("remote_dir",	   getResources().getString(R.string.remote_dir));
		// A server URL a and a sub path b give a/b.
		String mink_url = getResources().getString(R.string.svr_url)+"/"+getResources().getString(R.string.svr_sub_path);
		hs.put("mink_url", 		    mink_url);
		hs.put("update_url",	   getResources().getString(R.string.update_url));
		hs.put("SENDER_ID",	   		getResources().getString(R.string.SENDER_ID));
		hs.put("APP_ID",		    getResources().getString(R.string.APP_ID));
		hs.put("GCM_LST",	    	mGCMListener);
		hs.put("_NOTIFY_",     	    	notify);
		// From this point, the insets callback pushes padding changes straight to this instance.
		lorsaNixActivity = this;
		// The array stays empty until the insets listener has run; after that it holds top and
		// bottom, for example {48, 24} becomes 48:24.
		if(padding_sdk15.length > 0){
			hs.put("padding_sdk15", padding_sdk15[0] + ":" + padding_sdk15[1]);
		}

		return new MyBuilderCoreView(this, hs, STATUS_HIGHT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Every key event is handled by CEditWnd, and its return value decides whether the event
		// counts as consumed.
		return CEditWnd.onKeyDown(keyCode, event, this);
	}

    @Override
 	public void onConfigurationChanged(Configuration newConfig) 
	{
         super.onConfigurationChanged(newConfig);

	 	CEditWnd.onConfigurationChanged(newConfig.orientation);
	 }
	 
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			outState.putInt("STATUS_HIGHT", STATUS_HIGHT);
		    super.onSaveInstanceState(outState);
		}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {

			System.err.println("onRestoreInstanceState:"+STATUS_HIGHT);
			// This runs after onCreate, so the window flags and core view were already built with
			// the value read from preferences.
			STATUS_HIGHT = savedInstanceState.getInt("STATUS_HIGHT");
		    super.onRestoreInstanceState(savedInstanceState);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			super.onActivityResult(requestCode, resultCode, data);
			CEditWnd.OnActivityResult(requestCode, resultCode, data);
		}

		@Override
		protected void onStart() 
		{
			// Activity를 사용자에게 보여줄 준비를 하시는 함수입니다. //
			mybuilder.onStart();
	        // Each lifecycle method calls the core view before the superclass, and relies on
	        // mybuilder having been set in onCreate.
	        super.onStart();
		}
		@Override
		protected void onResume() {
			// Activity와 사용자가 상호작용하기 위해 준비하는 단계입니다. //
			// Background -> Foreground가 호출되면 필요한 연산을 다시 시작합니다. //
			SplashScreen.SetDialogStyle(this);
			mybuilder.onResume();
			// A deep link stored by onNewIntent is delivered only after the core view has resumed,
			// and the pending flag is then cleared.
			if(isIntentCall)
			{
				RunIntentParam();
				intent_param = "";
				isIntentCall = false;
			}
			super.onResume();
	        
		}

		@Override
		protected void onPause() {

			mybuilder.onPause();
			// Activity가 포그라운드에서 벗어날 시점입니다. //
			// Foreground -> Background시 필요한 연산을 정해주면 됩니다. 하지만 오래걸려선 안됩니다. //
	        super.onPause();
		}
		@Override
		protected void onStop() {

			mybuilder.onStop();
			// Activity가 더 이상 사용자에게 보이지 않을 때 호출됩니다. //
			// 장시간 연산을 수행해야 할 경우는 onPause()시점 보다는 이시점에서 쓰레드를 통해서 수행해 주도록 한다. //
	        super.onStop();
		}
		@Override
		protected void onDestroy() {

			mybuilder.onDestroy();
			// Activity가 제거될때.. //
			// 이시점에서는 Thread의 긴급 종료, File Close,  등 각종 해지 및 해제할 항목들을 처리한다. //
	        super.onDestroy();
	        // Ends the whole process, so statics such as lorsaNixActivity and padding_sdk15 start
	        // fresh on the next launch.
	        System.exit(0);
		}
		/**
		 * For strlen|ab가 the result is 4; a name without a second part is caught and returns 0,
		 * and any other name returns an empty string.
		 */
		@Override
		public String RunCustom(String _name, String _value) {
			// Custom 호출 //
			Vector fn = new Vector();
			try {
				fn.addAll(Arrays.asList(_name.split("\\|")));
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			if(fn.size() > 0)
			if(((String)fn.elementAt(0)).equalsIgnoreCase("strlen"))
			{
				// 넘어온 값은 strlen|변수명// //
				int i=0;
				try {
					i = getByteSizeToComplex((String) fn.elementAt(1));
				}catch(Exception ex)
				{
					System.err.println(ex.getMessage() +"strlen :"+_name);
				}
				return i + "";
			}
			return "";
		}

		@Override
		public Object GetCustomView(String _name, String _value) {
			return null;
		}

	// 영문은 1, 한글 음절은 2, 그 외 문자는 1로 계산한 길이
	private final int getByteSizeToComplex( String s )
	{
		// Only Hangul syllables count as 2, so the result is the character count plus the number
		// of syllables; for Ab가! it is 1+1+2+1 = 5.
		char[] charCode = s.toCharArray();

		int letterBytes=0,hangulBytes=0,otherBytes=0;
		for(int i=0 ;i<charCode.length; i++)
		{
			if(charCode[i]>='A' && charCode[i]<= 'z')
				letterBytes++;
			else if(charCode[i]>=44032 && charCode[i]<=55203)
				hangulBytes+=2;
			else otherBytes++;
		}
		return letterBytes+hangulBytes+otherBytes;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is not stored with setIntent, so getIntent still returns the intent that
		// started the activity.
		isIntentCall = GetIntentParam(intent);

		super.onNewIntent(intent);
	}
	/**
	 * Holds the pending schemecall text, and is null once it has been delivered.
	 */
	String Intent_param;
	String intent_param="";
	boolean isIntentCall = false;
	private void RunIntentParam()
	{
		try {
			if (Intent_param == null) {
				return;
			}
			notify = Intent_param;
			System.err.println("\\n===================:" + Intent_param);
		}catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		try{

			// Intent_param is cleared only after both calls succeed, so a failure leaves the link
			// pending for the next attempt.
			mybuilder.getHS().put("_NOTIFY_" ,		notify);
			CEditWnd.RunNotify(notify);
			Intent_param = null;
		}catch(Exception e)
		{

		}
	}
	private boolean GetIntentParam(Intent intent)
	{
		try {
			if (intent != null) {
				Uri uri = intent.getData();
				if (uri != null) {
					// A URI with no query makes trim throw, which is caught and returns false;
					// authority page with query x=1%202 gives schemecall:page?x=1 2.
					String param = uri.getQuery();
					String scheme = uri.getAuthority();
					param = param.trim();
					if (scheme != null && scheme.isEmpty() == false)
						scheme = "schemecall:"+scheme+"?";
					else
						scheme = "schemecall:";
					Intent_param = scheme+URLDecoder.decode(param, "utf-8");

					return true;
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Written by the insets listener as {top, bottom}; it lives for the whole process.
	 */
	public static int[] padding_sdk15 = new int[0];
}
