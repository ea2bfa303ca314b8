/*
 * Handles device boot and alarm broadcasts. On boot it re-registers alarms through AlarmMgr.reset.
 * Any other broadcast looks up the alarm by the intent's id, and when every matched row is enabled
 * it opens AlarmActivity with the extras copied across and starts AlarmBackgroundService for sound
 * and vibration. isAlarm and cancelAlarm use the alarm id as the PendingIntent request code to
 * test for and cancel scheduled broadcasts.
 */
package kr.co.lorsanix.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvevan.comm.WakeupLock;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every action other than boot is handled as a firing alarm.
		if (intent.getAction().equals(
				"android.intent.action.BOOT_COMPLETED")) {

			AlarmMgr.reset(context);
		} else {
			AlarmDatabaseManager alarmDB = new AlarmDatabaseManager(context);
			alarmDB.createDatabase();
			// A missing or empty id selects every enabled alarm.
			ArrayList<String[]> arrData = alarmDB.selectData(intent
					.getStringExtra("id"));
			// Closed right after the read; the service opens its own instance.
			alarmDB.close();
			if (arrData == null || arrData.size() <= 0)
				return;
			// Any disabled alarm suppresses the notification
			for (int i = 0; i < arrData.size(); i++) {
				String[] col = arrData.get(i);
				String alarmOnOff = col[8];
				if (!alarmOnOff.equalsIgnoreCase("y"))
					return;
			}

			Intent alarmIntent = new Intent(context, AlarmActivity.class);
			// NEW_TASK is required to start an activity from a receiver's context.
			alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			alarmIntent.putExtra("id", intent.getStringExtra("id"));
			alarmIntent.putExtra("alarmtitle",
					intent.getStringExtra("alarmtitle"));
			alarmIntent.putExtra("alarmmsg", intent.getStringExtra("alarmmsg"));
			// Int extras default to 0 when absent.
			alarmIntent.putExtra("year", intent.getIntExtra("year", 0));
			alarmIntent.putExtra("month", intent.getIntExtra("month", 0));
			alarmIntent.putExtra("day", intent.getIntExtra("day", 0));
			alarmIntent.putExtra("hour", intent.getIntExtra("hour", 0));
			alarmIntent.putExtra("minute", intent.getIntExtra("minute", 0));
			alarmIntent.putExtra("repeat", intent.getStringExtra("repeat"));
			alarmIntent.putExtra("sound", intent.getStringExtra("sound"));
			alarmIntent.putExtra("vibrate", intent.getStringExtra("vibrate"));
			context.startActivity(alarmIntent);

			WakeupLock.acquireCpuWakeLock(context);
			WakeupLock.releaseCpuLock();

			// The service looks up the same id again to choose the sound and vibration.
			AlarmBackgroundService.startAlarm(context,
					intent.getStringExtra("id"));
		}
	}

	public static boolean isAlarm(Context context, int alarmId) {

		Intent intent = new Intent(context, AlarmReceiver.class);
		// FLAG_NO_CREATE returns null instead of creating one, so a non-null result means a
		// matching PendingIntent with this request code exists.
		PendingIntent sender = PendingIntent.getBroadcast(context, alarmId,
				intent, PendingIntent.FLAG_NO_CREATE
						| PendingIntent.FLAG_IMMUTABLE);
		return sender == null ? false : true;
	}

	public static void cancelAlarm(Context context, int alarmId) {
		// The action, class and package, together with alarmId, must match the scheduled
		// PendingIntent for cancel to remove it.
		Intent intent = new Intent(context.getPackageName() + ".lorsanix.alarm");
		intent.setClass(context, AlarmReceiver.class);
		intent.setPackage(context.getPackageName());
		PendingIntent sender = PendingIntent.getBroadcast(context, alarmId,
				intent, PendingIntent.FLAG_IMMUTABLE);

		AlarmManager mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		mAlarmManager.cancel(sender);
	}
}
