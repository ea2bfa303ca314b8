package kr.co.lorsanix.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.calralix.core.jcore.mink.MinkConnect;

import java.time.Duration;
import java.util.Calendar;

import kr.co.lorsanix.ysu.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** The form window's `alarm` command sets an alarm under the form's id, and switches it off, on and removes it by that id. */
@RunWith(RobolectricTestRunner.class)
public class AlarmMgrTest
{
	/** Delivers the scheduled broadcast to AlarmReceiver; returns the ring screen it starts, or null. */
	private static Intent fire(Application app, Intent scheduled)
	{
		new AlarmReceiver().onReceive(app, scheduled);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Starts the app and sets alarm 4 at 8:30 through the form window's `alarm` command; returns what is scheduled. */
	private static ShadowAlarmManager.ScheduledAlarm setWakeAlarm(AlarmManager alarms) throws Exception
	{
		// A new process: the window's start hands MinkConnect its activity (an earlier test's
		// stays in the static otherwise).
		ReflectionHelpers.setStaticField(MinkConnect.class, "currentActivity", null);
		StartTest.start(null);
		// set|id|title|msg|hour|min|repeat|sound
		MinkConnect.runMink("alarm", "set|4|Wake|Time to go|8|30||bell.mp3", "F1");
		return shadowOf(alarms).getNextScheduledAlarm();
	}

	@Test
	public void alarmIsSetSwitchedAndRemovedByTheFormsId() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm next = setWakeAlarm(alarms);
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(next.getTriggerAtMs());
		assertEquals(8, when.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, when.get(Calendar.MINUTE));
		Intent scheduled = shadowOf(next.operation).getSavedIntent();
		assertEquals("the form's id", "4", scheduled.getStringExtra("id"));

		Intent shown = fire(app, scheduled);
		assertEquals(AlarmActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("4", shown.getStringExtra("id"));
		assertEquals("Time to go", shown.getStringExtra("alarmmsg"));

		MinkConnect.runMink("alarm", "off|4", "F1");
		assertNull("switched off: a firing shows nothing", fire(app, scheduled));

		MinkConnect.runMink("alarm", "on|4", "F1");
		assertEquals("switched on again", "4", fire(app, scheduled).getStringExtra("id"));

		MinkConnect.runMink("alarm", "remove|4", "F1");
		assertNull("removed: a firing shows nothing", fire(app, scheduled));
		assertNull("removed: nothing stays scheduled", shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void aSecondFiringRingsItsOwnTwoMinutes() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent scheduled = shadowOf(setWakeAlarm(alarms).operation).getSavedIntent();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		// Each firing starts the ringing service (AlarmBackgroundService START) for this alarm.
		fire(app, scheduled);
		ServiceController<AlarmBackgroundService> service = Robolectric.buildService(AlarmBackgroundService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(shadowOf(vibrator).isVibrating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		fire(app, scheduled);
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertTrue("the first firing's timeout does not stop the second", shadowOf(vibrator).isVibrating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertFalse("stopped two minutes after the second firing", shadowOf(vibrator).isVibrating());
	}
}
