package kr.co.lorsanix.alarm;

import android.content.Context;

/**
 * Static entry points that forward directly to AlarmActivity.
 */
public class AlarmMgr {
	public static void addAlarm(Context context,
			String id,
			String title, 
			String msg, 
			String hour, 
			String min, 
			String repeat, 
			String sound) {
		// The form's id is the alarm's id, which its on, off and remove name; vibrate is left
		// empty, which means on.
		AlarmActivity.setAlarm(context, Integer.parseInt(id.trim()), title, msg, hour, min, repeat, sound, "");
	}

	/**
	 * 알람 삭제
	 * 
	 * @param context
	 * @param id
	 */
	public static void removeAlarm(Context context, int id) {
		AlarmActivity.removeAlarm(context, id);
	}
	
	/**
	 * 알람 사용 여부 변경
	 * 
	 * @param context
	 * @param id
	 */
	public static void onAlarm(Context context, int id) {
		AlarmActivity.alarmOnOff(context, id, true);
	}
	
	/**
	 * 알람 사용 여부 변경
	 * 
	 * @param context
	 * @param id
	 */
	public static void offAlarm(Context context, int id) {
		AlarmActivity.alarmOnOff(context, id, false);
	}

	/**
	 * 알람 재설정
	 * 
	 * @param context
	 */
	public static void reset(Context context) {
		// AlarmReceiver calls this after boot to register alarms again.
		AlarmActivity.resetAlarm(context);
	}
}
