package kr.co.lorsanix.define;

import android.content.Context;

import com.dalvevan.CMinkConfig;

/**
 * Process-wide holder of resource ids, and the writer of base and push settings into CMinkConfig.
 */
public class LorsaNixRes {
	
	private static LorsaNixRes instance;
	
	/**
	 * Synchronized so two threads calling first cannot each create an instance.
	 */
	public static synchronized LorsaNixRes instance() {
		if (instance == null) {
			instance = new LorsaNixRes();
		}
		
		return instance;
	}
	
	/**
	 * Every id field starts at -1, which marks an id that has not been assigned.
	 */
	public int RES_STRING_VERCHK_MSG = -1;					/* 업데이트 확인 메시지 */
	public int RES_STRING_VERCHK_MSG_FORCE = -1;			/* 업데이트 확인 메시지(필수 업데이트시) */
	public int RES_STRING_VERCHK_OK = -1;					/* 업데이트 버튼 텍스트 */
	public int RES_STRING_VERCHK_CANCEL = -1;				/* 업데이트 취소 버튼 텍스트 */
	public int RES_STRING_VERCHK_DOWNLOAD_ERR_MSG = -1;		/* 업데이트 패치 다운로드 에러 메시지 */
	public int RES_STRING_VERCHK_DOWNLOADING = -1;			/* 업데이트 다운로드 중 다이얼로그 메시지 */
	public int RES_STRING_PLATFORM_CD = -1;                 /* 플랫폼 코드 */
	
	public int RES_STRING_STOP_PHONE = -1;                  /* phone state 리스너 핸들러 에러(메시지) */
	public int RES_STRING_LOST_PHONE = -1;                  /* 분실신고 다이얼로그 */
	public int RES_STRING_APP_FINISH = -1;                  /* 앱 종료 확인 다이얼로그 메시지 */
	
	public int RES_STRING_SERVER_RESOURCE_URL = -1;			/* 업데이트 서버 URL */
	
	public int RES_STRING_PROGRESS_LAYOUT = -1;				/* 패치 다운로드 프로그레스상태 Layout */
	public int RES_STRING_PROGRESS_LAYOUT_PROGRESS = -1;	/* 패치 다운로드 프로그레스상태 Progress 아이디 */
	public int RES_STRING_PROGRESS_LAYOUT_MESSAGE = -1;		/* 패치 다운로드 프로그레스상태 메시지 아이디 */
	
	
	public int RES_STRING_GPS_QUESTION = -1;

	
	

	
	/**
	 * FCM 기본설정 셋팅
	 * 
	 * @param context
	 * @param res_string_serverurl
	 * @param res_string_senderid
	 * @param res_string_gcm_pkgnm 
	 * @param res_string_gcm_clsnm
	 * @param res_string_gcm_title
	 * @param res_int_noti_icon
	 * @param res_int_noti_icon_s
	 */
	public void setPushSetting(
			Context context,
			int res_string_serverurl,
			int res_string_senderid,
			int res_string_gcm_pkgnm,
			int res_string_gcm_clsnm,
			int res_string_gcm_title,
			int res_int_noti_icon,
			int res_int_noti_icon_s){
		// String ids are resolved to text here. An invalid id makes getString throw, and any keys
		// written before it stay stored. The icon ids are stored as raw ints, not resolved.
		CMinkConfig config = new CMinkConfig(context);
	    config.setConfigValue("serverurl", context.getResources().getString(res_string_serverurl));
	    config.setConfigValue("gcm_senderid", context.getResources().getString(res_string_senderid));
	    config.setConfigValue("gcm_pkgnm", context.getResources().getString(res_string_gcm_pkgnm));
	    config.setConfigValue("gcm_clsnm", context.getResources().getString(res_string_gcm_clsnm));
	    config.setConfigValue("gcm_title", context.getResources().getString(res_string_gcm_title));
	    config.setConfigInt("gcm_noti_icon", res_int_noti_icon);
	    config.setConfigInt("gcm_noti_icon_s", res_int_noti_icon_s);
	}
	
	/**
	 * FCM 기본설정 셋팅
	 * 
	 * @param context
	 * @param res_string_serverurl
	 * @param res_string_senderid
	 * @param res_string_gcm_pkgnm
	 * @param res_string_gcm_clsnm
	 * @param res_string_gcm_title
	 * @param res_int_noti_icon
	 */
	public void setPushSetting(Context context,
			int res_string_serverurl,
			int res_string_senderid,
			int res_string_gcm_pkgnm,
			int res_string_gcm_clsnm,
			int res_string_gcm_title,
			int res_int_noti_icon){
		// The small icon is left out, so -1 is stored for gcm_noti_icon_s.
		setPushSetting(context, res_string_serverurl, res_string_senderid, res_string_gcm_pkgnm, res_string_gcm_clsnm, res_string_gcm_title, res_int_noti_icon, -1);
	}
	
	/**
	 *  앱 아이디, 리소스 URL, MQTT 접속 호스트 기본설정을 셋팅해준다.
	 *
	 * @param context
	 * @param res_string_app_id
	 * @param res_string_resource_url
	 * @param res_string_mqtt
	 */
	public void setBase(Context context, int res_string_app_id, int res_string_resource_url, int res_string_mqtt){
		// app_id and mqtt are always written. If res_string_mqtt is invalid, getString throws
		// after app_id has already been stored.
		CMinkConfig config = new CMinkConfig(context);
	    config.setConfigValue("app_id", context.getResources().getString(res_string_app_id));
	    config.setConfigValue("mqtt", context.getResources().getString(res_string_mqtt));
	    
	    // -1 skips the resource URL, leaving both the field and the stored resourceurl unchanged.
	    if(res_string_resource_url != -1) {
	    	RES_STRING_SERVER_RESOURCE_URL = res_string_resource_url;
	    	// config에서는 resourceurl라는 명으로 값이 저장된다
	    	config.setConfigValue("resourceurl", context.getResources().getString(res_string_resource_url));
	    }
	}
	
}
