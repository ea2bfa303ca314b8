/*
 * Stores app settings in one SharedPreferences file under string keys, through typed setters and
 * getters that commit each write at once. Booleans are kept as the strings "1" and "0", and
 * integers with putInt. The preferences handle is static, so the most recently built instance
 * picks the file for all of them. Before any instance is built, every getter returns its fallback
 * and every setter does nothing. initPreferences seeds defaults and sets the flag that
 * isInitPreferences reports.
 */
package com.dalvevan;

import android.content.Context;
import android.content.SharedPreferences;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.gcm.GCMDefine;

public class CMinkConfig {
	/**
	 * Static, so it is shared by every instance and replaced each time the constructor runs; it
	 * stays null until the first construction.
	 */
	private static SharedPreferences m_sharedPreferences = null;

	//2.1.1. 설정항목 (preferences 참조)
	public static final String PREF_CONFIG_NAME_IS_SERVERURL = "serverurl";
	public static final String PREF_CONFIG_NAME_IS_GCM_SENDERID								= "gcm_senderid";			//SENDER_ID
	public static final String PREF_CONFIG_NAME_IS_GCM_TITLE								= "gcm_title";				//title
	public static final String PREF_CONFIG_NAME_IS_GCM_NOTI_ICON							= "gcm_noti_icon";			//NOTI ICON
	public static final String PREF_CONFIG_NAME_IS_GCM_NOTI_ICON_SMALL						= "gcm_noti_icon_s";		//스몰 NOTI ICON
	public static final String PREF_CONFIG_NAME_IS_GCM_REGID								= "gcm_regid";				//GCM REGID
	public static final String PREF_CONFIG_NAME_IS_GCM_PKGNM								= "gcm_pkgnm";				//패키지명
	public static final String PREF_CONFIG_NAME_IS_SESSION_TIME								= "sessiontime";			//세션 갱신시간
	public static final String PREF_CONFIG_NAME_IS_HTTP_CONNECT_TIMEOUT						= "connecttimeout";			//HTTP CONNECT TIMEOUT
	public static final String PREF_CONFIG_NAME_IS_HTTP_READ_TIMEOUT						= "readtimeout";			//HTTP READ TIMEOUT
	public static final String PREF_CONFIG_NAME_IS_APP_ID									= "app_id";					//APP ID
	public static final String PREF_CONFIG_NAME_IS_SMS_RECV_TELNO							= "sms_recv_telno";			//수신형 SMS 
	public static final String PREF_CONFIG_NAME_IS_STOPPHONE								= "stopphone";				//휴대폰 정지
	public static final String PREF_CONFIG_NAME_IS_LOSTPHONE								= "lostphone";				//휴대폰 분실
	public static final String PREF_CONFIG_NAME_IS_SESSION_ACTION_TIME						= "sessionactiontime";		//세션 시간
	public static final String PREF_CONFIG_NAME_IS_MQTT										= "mqtt";					//MQTT / GCM
	public static final String PREF_CONFIG_NAME_IS_MQTT_USERID								= "mqtt_userid";			//MQTT User ID
	public static final String PREF_CONFIG_NAME_IS_STARTURL									= "starturl";				//STARTURL
	public static final String PREF_CONFIG_NAME_IS_RESOURCEURL								= "resourceurl";			//RESOURCEURL :: 리소스 URL
	public static final String PREF_CONFIG_NAME_IS_WATERMARK								= "watermark";				//WATERMARK
	public static final String PREF_CONFIG_NAME_IS_DIALOGSTYLE								= "dialogstyle";			//dialogstyle
	public static final String PREF_CONFIG_NAME_IS_GCM_CLSNM								= "gcm_clsnm";				//GCM 패키지 클래스명
	public static final String PREF_CONFIG_NAME_IS_ENABLE_NAVIGATOR							= "enable_navigator";		//웹뷰에 네비게이터 버튼 사용
	/**
	 * The push keys below are written as "1"/"0" by initPreferences and are meant to be read with
	 * getIsConfigValue.
	 */
	public static final String PREF_CONFIG_NAME_IS_PUSHSOUND = "pushsound";
	public static final String PREF_CONFIG_NAME_IS_PUSHVIBRATE = "pushvibrate";
	public static final String PREF_CONFIG_NAME_IS_PUSHWAKEUP = "pushwakeup";
	public static final String PREF_CONFIG_NAME_IS_PUSHBADGE = "pushbadge";
	public static final String PREF_CONFIG_NAME_IS_PUSHSABLE = "pushable";
	public static final String PREF_CONFIG_NAME_IS_PUSHTTS = "pushtts";
	public static final String PREF_CONFIG_NAME_IS_PUSHTTS_SPEED = "pushtts_speed";

	// 2.1.2. 설정 초기화 여부
	public static final String PREF_CONFIG_NAME_IS_INIT_PREFERENCES = "init_preferences";

	// 2.1.3. 생성자
	public CMinkConfig(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
		m_sharedPreferences = context.getSharedPreferences("LORSANIX_SETTING", 0);
	}

	// 2.1.4.  레포에를 지운다. 
	public void		clearPreferences()
	{
		// Clearing removes every key, the init flag too, so isInitPreferences returns false until
		// initPreferences runs again.
		if(m_sharedPreferences==null) return;

		synchronized(this)
		{
			SharedPreferences.Editor	editor = m_sharedPreferences.edit();
			editor.clear();
			// commit writes to disk before returning; no setter here checks its success result.
			editor.commit();
		}
	}

	// 2.1.5.  인자 값을 저장 한다. 
	public void		setConfigValue(String strKey, String str) {
		if ( m_sharedPreferences == null ) {
			return;
		}
		
		synchronized ( this ) {
			SharedPreferences.Editor	editor = m_sharedPreferences.edit();
			editor.putString(strKey, str);
			editor.commit();
		}
	}

	// 2.1.6.  인자 값을 레포에서 읽어 들인다. 
	public String		getConfigValue(String strKey) {
		synchronized ( this ) {
			// A missing key gives "", but before construction the result is null, so callers must
			// handle both. Reading a key stored by setConfigInt throws ClassCastException.
			return m_sharedPreferences != null ? m_sharedPreferences.getString(strKey, "") : null;
		}
	}	

	// 2.1.7.  설정 상태를을 저장 한다. 
	public void 	setIsConfigValue(String strKey, boolean b) {
		if ( m_sharedPreferences == null ) {
			return;
		}
		
		synchronized ( this ) {
			SharedPreferences.Editor	editor = m_sharedPreferences.edit();
			// A boolean is stored as the string "1" or "0", not with putBoolean, so
			// getIsConfigValue must be used to read it.
			editor.putString(strKey, b == true ? "1" : "0");
			editor.commit();
		}
	}

	// 2.1.8.  설정 상태를을 가져 온다. 
	public boolean	getIsConfigValue(String strKey) {
		synchronized ( this ) {
			// Only the exact string "1" counts as true; a missing key, a handle not yet created,
			// or any other text such as "true" gives false.
			String strVal = m_sharedPreferences != null ? m_sharedPreferences.getString(strKey, "0") : "0";
			return strVal.equals("1");			
		}
	}
	
	// 2.1.9.  정수 값을 저장 한다. 
	public void setConfigInt(String strKey, int i) {
		if ( m_sharedPreferences == null ) {
			return;
		}
		
		synchronized ( this ) {
			SharedPreferences.Editor	editor = m_sharedPreferences.edit();
			// Stored as a real int, so it must be read back with getConfigInt; getConfigValue or
			// getIsConfigValue on this key would throw ClassCastException.
			editor.putInt(strKey, i);
			editor.commit();
		}
	}

	// 2.1.10.  정수 값을 가져 온다. 
	public int getConfigInt(String strKey) {
		synchronized ( this ) {
			// -1 stands for a missing value, so a stored -1 cannot be told apart from an absent
			// key.
			return m_sharedPreferences != null ? m_sharedPreferences.getInt(strKey, -1) : -1;
		}
	}

	// 2.1.11.  설정 초기화 한다.
	public void	initPreferences(Context context)
	{
		// Does nothing without a context or before the constructor has set the handle.
		if(context==null) return;		
		if(m_sharedPreferences==null) return;		

		synchronized(this)
		{
			try
			{
				CMinkLogMan.WriteT("initPreferences() 프리퍼런스 파일의 값을 세팅 합니다 ");

				SharedPreferences.Editor	editor	= m_sharedPreferences.edit();
				// These Boolean results are unboxed by the == true tests below. Any exception from
				// here to commit is caught at the end, and the whole batch is then lost because
				// commit is never reached.
				Boolean	b_pushable		= GCMDefine.isPushable();
				Boolean	b_pushsound		= GCMDefine.isPushSound();
				Boolean	b_pushvibrate	= GCMDefine.isPushVibrate();
				Boolean	b_pushwakeup	= GCMDefine.isPushWakeup();			

				// All defaults share one editor and one commit, so the init flag lands together
				// with the values it vouches for.
				editor.putString(PREF_CONFIG_NAME_IS_INIT_PREFERENCES, "1");
				editor.putString(PREF_CONFIG_NAME_IS_PUSHSABLE, b_pushable == true ? "1" : "0");
				editor.putString(PREF_CONFIG_NAME_IS_PUSHSOUND, b_pushsound == true ? "1" : "0");
				editor.putString(PREF_CONFIG_NAME_IS_PUSHVIBRATE, b_pushvibrate == true ? "1" : "0");
				editor.putString(PREF_CONFIG_NAME_IS_PUSHWAKEUP, b_pushwakeup == true ? "1" : "0");
				editor.putString(PREF_CONFIG_NAME_IS_STOPPHONE, "0");
				editor.putString(PREF_CONFIG_NAME_IS_LOSTPHONE, "0");
				editor.putString(PREF_CONFIG_NAME_IS_DIALOGSTYLE, "2");
				editor.putString(PREF_CONFIG_NAME_IS_WATERMARK, "");
				editor.putString(PREF_CONFIG_NAME_IS_ENABLE_NAVIGATOR, "0");
				editor.commit();
			}
			catch(Exception e) {
				// The failure is only logged; the caller gets no signal, and isInitPreferences
				// stays false.
				CMinkLogMan.WriteT("initPreferences() error :: "+e.toString());
			}
		}
	}
	
	
	// 2.1.12.  설정 초기화 여부를 리턴한다.
	public boolean	isInitPreferences()
	{
		// True only after initPreferences has committed; clearPreferences sets it back to false.
		return getIsConfigValue(PREF_CONFIG_NAME_IS_INIT_PREFERENCES);
	}
}
