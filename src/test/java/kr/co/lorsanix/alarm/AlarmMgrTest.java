package kr.co.lorsanix.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmMgrTest
{
	private static ArrayList<String[]> enabled(Context context)
	{
		AlarmDatabaseManager db = new AlarmDatabaseManager(context);
		db.createDatabase();
		try {
			return db.selectData("");
		} finally {
			db.close();
		}
	}

	/** Delivers the scheduled broadcast to AlarmReceiver; returns the activity it starts, or null. */
	private static Intent fire(Application app, Intent scheduled)
	{
		new AlarmReceiver().onReceive(app, scheduled);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void alarmIsStoredScheduledAndSwitchedOff()
	{
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		// the script's "set|id|title|msg|hour|min|repeat|sound"
		AlarmMgr.addAlarm(app, "7", "Wake", "Time to go", "8", "30", "", "");

		ArrayList<String[]> rows = enabled(app);
		assertEquals(1, rows.size());
		String[] row = rows.get(0);
		assertEquals("Wake", row[1]);
		assertEquals("Time to go", row[2]);
		assertEquals("8", row[3]);
		assertEquals("30", row[4]);

		ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(next.getTriggerAtMs());
		assertEquals(8, when.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, when.get(Calendar.MINUTE));
		assertEquals(true, when.getTimeInMillis() > System.currentTimeMillis());
		Intent scheduled = shadowOf(next.operation).getSavedIntent();
		assertEquals(row[0], scheduled.getStringExtra("id"));
		assertEquals("Wake", scheduled.getStringExtra("alarmtitle"));

		Intent shown = fire(app, scheduled);
		assertEquals(AlarmActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("Time to go", shown.getStringExtra("alarmmsg"));

		// switched off: no longer listed, and a firing shows nothing
		AlarmMgr.offAlarm(app, Integer.parseInt(row[0]));
		assertNull(enabled(app));
		assertNull(fire(app, scheduled));
	}
}
